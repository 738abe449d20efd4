/*
 * Times how long a page-like view stays shown and reports the duration to Analytics under the
 * pageName and args set beforehand. bind stores the item, runs onFirstBind once, and then calls
 * setVisibleInWindow, which marks the view shown, starts the timer and subscribes to the pager
 * owner's visibility changes. While shown, the owner hiding the page reports the elapsed time and
 * showing it again restarts the timer. detach reports, hides the view, unsubscribes and marks it
 * not shown, so later visibility changes are ignored.
 */
package com.evrodor.module.base.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.VisibilityListener;

/**
 * 页面跟踪的View
 */
public abstract class PageTrackingView<T> extends FrameLayout implements VisibilityListener {
    private PagerVisibilityOwner tracker;
    private boolean initialized;

    protected boolean visible;
    protected String pageName;
    protected Object pageArgs, pageExtras;
    protected T item;
    /**
     * -1 means no timer is running; reportDuration only sends while this is positive and then
     * resets it to -1.
     */
    protected long startTime = -1;

    public PageTrackingView(Context context) {
        super(context);
    }

    public PageTrackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageTrackingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPageInfo(String pageName, Object pageArgs) {
        this.setPageInfoWithExtras(pageName, pageArgs, null);
    }

    public void setPageInfoWithExtras(String pageName, Object pageArgs, Object pageExtras) {
        this.pageName = pageName;
        this.pageArgs = pageArgs;
        this.pageExtras = pageExtras;
    }

    protected abstract void onFirstBind();

    /**
     * Guards onFirstBind so it runs only once per view instance, on the first bind.
     */
    private void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            onFirstBind();
        }
    }

    public void bind(
            PagerVisibilityOwner fragmentPagerVisibilityOwner,
            T data) {

        // item is set before ensureInitialized so that onFirstBind can already read it.
        item = data;
        ensureInitialized();
        setVisibleInWindow(fragmentPagerVisibilityOwner);
    }

    public void setVisibleInWindow(
            PagerVisibilityOwner fragmentPagerVisibilityOwner) {
        visible = true;
        tracker = fragmentPagerVisibilityOwner;
        startTime = System.currentTimeMillis();
        if (tracker != null) {
            tracker.addListener(this);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Ignored unless this view is shown through setVisibleInWindow. Otherwise the owner
        // becoming visible restarts the timer, and becoming hidden reports the time so far.
        if (this.visible) {
            if (visible) {
                startTime = System.currentTimeMillis();
            } else {
                reportDuration();
            }
        }
    }

    public void detach() {
        // Reports before visible is cleared, because reportDuration sends nothing once visible is
        // false.
        reportDuration();
        setVisibility(GONE);
        if (tracker != null) {
            tracker.removeListener(this);
        }
        visible = false;
    }

    protected void reportDuration() {
        if (visible && pageName != null && startTime > 0) {
            // Example: a timer started at 10000 ms and reported at 13500 ms sends 3500 ms.
            // Resetting startTime stops a second hide or a detach from sending the same span
            // again.
            Analytics.trackEventWithDuration(pageName, pageArgs, pageExtras, System.currentTimeMillis() - startTime);
            startTime = -1;
        }
    }

    public boolean onHostActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
