/*
 * Tells a PagerVisibleListener whether a view is shown, using two inputs: the view's window attach
 * state and the parent visibility that a PagerVisibilityOwner passes to onVisibilityChanged.
 * Attaching posts a registration with the owner, which runs 120 ms later on the main thread.
 * Detaching posts, after the same delay, a "hidden" report and removal from the owner. Each post
 * first cancels any pending show or hide, so only the last step of a quick attach/detach sequence
 * takes effect. Subclasses refine the check by overriding dispatchVisibility and the schedule
 * methods.
 */
package com.evrodor.module.base.analytics;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.module.base.widget.VisibilityListener;

/**
 * view可见性监听器，具备窗口可见性和父容器可见性回调
 */
public class ViewVisibilityTracker implements View.OnAttachStateChangeListener, VisibilityListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.addListener(ViewVisibilityTracker.this);
            }
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Reported before leaving the owner, so the listener hears "hidden" once the view has
            // left the window.
            dispatchVisibility(false);
            if (callback != null) {
                callback.removeListener(ViewVisibilityTracker.this);
            }
        }
    };
    private final PagerVisibilityOwner callback;
    private boolean parentVisible;
    private boolean pendingDispatch;
    private boolean visible;
    private PagerVisibleListener listener;
    /**
     * Package-private so RecyclerVisibilityTracker can read the view and the attach state.
     */
    View view;
    boolean attached;

    ViewVisibilityTracker(PagerVisibilityOwner callback) {
        this.callback = callback;
    }

    public ViewVisibilityTracker setListener(PagerVisibleListener listener) {
        this.listener = listener;
        return this;
    }

    public ViewVisibilityTracker attachTo(View view) {
        this.view = view;
        if (view != null) {
            // A listener set earlier with setListener takes precedence; otherwise a view that
            // implements PagerVisibleListener listens to itself.
            if (listener == null && view instanceof PagerVisibleListener) {
                listener = (PagerVisibleListener) view;
            }
            view.addOnAttachStateChangeListener(this);
            if (ViewCompat.isAttachedToWindow(view)) {
                attached = true;
                scheduleShow();
            }
        }
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean parentVisible) {
        this.parentVisible = parentVisible;
        // While detached, the parent state is stored but not reported.
        if (attached) {
            dispatchVisibility(this.parentVisible);
        }
    }


    @Override
    public void onViewAttachedToWindow(View v) {
        attached = true;
        scheduleShow();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        handler.removeCallbacks(showRunnable);
        attached = false;
        scheduleHide();
    }

    protected void scheduleShow() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 120);
    }

    protected void scheduleHide() {

        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 120);
    }

    protected void dispatchVisibility(boolean visible) {
        // Forwards only a change from the last state sent; visible starts false, so a first
        // "hidden" is not forwarded.
        if (pendingDispatch || this.visible != visible) {
            pendingDispatch = false;
            this.visible = visible;
            if (listener != null) {
                listener.onPagerViewVisibleChanged(visible);
            }
        }
    }
}
