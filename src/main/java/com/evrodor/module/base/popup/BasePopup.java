/*
 * Base class for overlays drawn inside a caller-given ViewGroup. show builds a fresh PopupLayout
 * container, asks the subclass for content through createView, and tells listeners onPopupShow. It
 * then adds the container and plays the show animation once the container is laid out, fading in a
 * dim background. showAutoDismiss does the same without the dim background or touch blocking, and
 * starts the hide animation 1000 ms after the show animation ends. When the hide animation ends,
 * the container is removed on the main thread and listeners get onPopupDismiss. The showing and
 * dismissing flags keep these phases from overlapping.
 */
package com.evrodor.module.base.popup;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.evrodor.yeemiao.R;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePopup {

    /**
     * True from the start of show or showAutoDismiss until the show animation ends. While set, a
     * new show call is ignored and no hide can start.
     */
    private boolean showing = false;
    /**
     * True from the start of the hide animation until it ends, so a second hide call is ignored.
     */
    private boolean dismissing = false;
    protected PopupLayout container;
    private View contentView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private ViewGroup parentView;

    /**
     * Copy-on-write, so a listener can remove itself while listeners are being notified, as
     * PopupQueue does in onPopupDismiss.
     */
    private CopyOnWriteArrayList<PopupListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Picks the default animations and decides whether the popup hides itself after the show
     * animation.
     */
    private int mode;
    private static final int MODE_SHOW = 1;
    private static final int MODE_TIMED = 2;
    private long delayMillis;
    /**
     * When true, the dim background fades along with the content; showAutoDismiss turns it off.
     */
    private boolean animated = true;

    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing the flag here is what allows playHideAnimation to run.
            showing = false;
            // timed popups hide themselves after the delay
            if (mode == MODE_TIMED) {
                // With delayMillis at 1000, the hide starts one second after the show animation
                // finishes.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playHideAnimation();
                    }
                }, delayMillis);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            dismissing = false;
            // Removal waits for the hide animation to finish so the content is not cut off
            // mid-animation.
            removeFromParent();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    // fades the dimmed background of the container in or out
    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs from 0 to 1 on show and from 1 to 0 on hide; the value is passed to
            // getMiddleColor with transparent (0) and 0x99000000 as the two end colors.
            float factor = (float) animation.getAnimatedValue();
            if (container != null) {
                int color = com.rey.material.util.ColorUtil.getMiddleColor(0, 0x99000000, factor);
                container.setBackgroundColor(color);
            }
        }
    };

    public void setShowAnimation(Animation animation) {
        showAnimation = animation;
    }

    /**
     * Loaded on first use from the mode at that time and then cached, so a later call to the other
     * show method reuses the same animation. Needs parentView, so show or showAutoDismiss must run
     * first.
     */
    public Animation getShowAnimation() {
        if (showAnimation == null) {
            if (mode == MODE_SHOW) {
                showAnimation = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.a2);
            } else {
                showAnimation = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.a4);
            }
        }
        return showAnimation;
    }

    public void setHideAnimation(Animation animation) {
        hideAnimation = animation;
    }

    public Animation getHideAnimation() {
        if (hideAnimation == null) {
            if (mode == MODE_SHOW) {
                hideAnimation = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.a3);
            } else {
                hideAnimation = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.a5);
            }
        }
        return hideAnimation;
    }

    /**
     * Shared by all popups; mainHandler makes delayed hides and removals run on the UI thread.
     */
    private static final Interpolator showInterpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * If the subclass returns null, show stops before notifying listeners or adding anything.
     */
    protected abstract View createView(ViewGroup container);

    /**
     * Centers the content at its wrap-content size inside the full container.
     */
    protected void addToContainer(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.addView(view, lp);
    }

    /**
     * Null is ignored and duplicates are kept; returns this for chaining.
     */
    public BasePopup addListener(PopupListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    public void removeListener(PopupListener listener) {
        listeners.remove(listener);
    }

    /**
     * A visible container hides with animation; otherwise it is removed at once without animation.
     * Requires an earlier show call, since container must be non-null.
     */
    public void toggle() {
        if (container.getVisibility() == View.VISIBLE) {
            playHideAnimation();
        } else {
            removeFromParent();
        }
    }

    public void show(ViewGroup parentView) {
        if (showing) {
            return;
        }
        showing = true;
        // Detaches the container left from an earlier showing before a new one is built.
        if (container != null) {
            ViewParent oldParent = container.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(container);
            }
        }
        this.parentView = parentView;
        animated = true;
        mode = MODE_SHOW;
        container = new PopupLayout(this.parentView.getContext());
        // Blocks touches so views behind the popup do not receive them.
        container.setInterceptEvent(true);
        contentView = createView(container);

        if (contentView == null) {
            return;
        }
        // Listeners hear onPopupShow before the container is attached; PopupQueue marks its
        // current popup here.
        for (PopupListener listener : listeners) {
            listener.onPopupShow(this);
        }
        addToContainer(contentView);
        this.parentView.addView(container);

        // The animations need a laid-out view. If not yet laid out, the first layout change starts
        // them and then clears the listener so later relayouts do not replay them.
        if (ViewCompat.isLaidOut(container)) {
            playShowAnimation();
        } else {
            container.setOnLayoutChangeListener(new PopupLayout.LayoutChangeListener() {
                @Override
                public void onLayoutChanged(View v, int left, int top, int right, int bottom) {
                    playShowAnimation();
                    container.setOnLayoutChangeListener(null);
                }
            });
        }
    }

    public final void showAutoDismiss(ViewGroup parentView) {
        if (showing) {
            return;
        }
        showing = true;
        if (container != null) {
            ViewParent oldParent = container.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(container);
            }
        }
        this.parentView = parentView;
        // Timed popups skip the dim fade, let touches pass through, and hide after a fixed 1000
        // ms.
        animated = false;
        mode = MODE_TIMED;
        delayMillis = 1000;
        container = new PopupLayout(this.parentView.getContext());
        container.setInterceptEvent(false);
        contentView = createView(container);

        if (contentView == null) {
            return;
        }
        for (PopupListener listener : listeners) {
            listener.onPopupShow(this);
        }
        addToContainer(contentView);
        this.parentView.addView(container);

        if (ViewCompat.isLaidOut(container)) {
            playShowAnimation();
        } else {
            container.setOnLayoutChangeListener(new PopupLayout.LayoutChangeListener() {
                @Override
                public void onLayoutChanged(View v, int left, int top, int right, int bottom) {
                    playShowAnimation();
                    container.setOnLayoutChangeListener(null);
                }
            });
        }

    }

    /**
     * One background animator per popup, cancelled before a new one starts so show and hide fades
     * never run together.
     */
    private ValueAnimator animator;

    private void playShowAnimation() {
        if (animated) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(0.f, 1.f);
            animator.setInterpolator(showInterpolator);
            // The background fades in over 450 ms; the hide fade below takes 220 ms.
            animator.setDuration(450);
            animator.addUpdateListener(alphaUpdateListener);
            animator.start();
        }

        Animation animation = getShowAnimation();
        animation.setAnimationListener(showAnimationListener);
        contentView.startAnimation(animation);
    }

    private void playHideAnimation() {
        // A hide requested while the show animation still runs is dropped, not queued.
        if (dismissing || showing) {
            return;
        }
        dismissing = true;
        if (animated) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(1.f, 0.f);
            animator.setInterpolator(showInterpolator);
            animator.setDuration(220);
            animator.addUpdateListener(alphaUpdateListener);
            animator.start();
        }
        Animation animation = getHideAnimation();
        animation.setAnimationListener(hideAnimationListener);
        contentView.startAnimation(animation);
    }

    private void removeFromParent() {
        // Posted, so removal and onPopupDismiss run on a later main-thread pass rather than inside
        // the caller. By then parentView holds the parent from the last show.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                parentView.removeView(container);
                for (PopupListener listener : listeners) {
                    listener.onPopupDismiss(BasePopup.this);
                }
            }
        });
    }
}
