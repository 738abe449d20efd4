/*
 * Vertical pull-down container: the first child is a header laid out just above the top edge, and
 * the second fills the view. Scrolling to a negative Y therefore reveals the header. expand and
 * collapse start a 200 ms Scroller run, which computeScroll applies frame by frame while notifying
 * the listener. Calls made before the first measure and layout are deferred 1350 ms through
 * runnables that recheck expanded.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class HomeSwipeLayout extends ViewGroup {

    private Scroller scroller;

    private boolean expanded = false;

    private View contentView;
    private View headerView;


    /**
     * Rechecks expanded when it runs, so a later opposite call cancels its effect.
     */
    private Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            if (expanded) {
                View headerView = getHeaderView();
                smoothScrollBy(getScrollY(), -headerView.getMeasuredHeight() - getScrollY(), 200);
            }
        }
    };
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            if (!expanded) {
                smoothScrollBy(getScrollY(), -getScrollY(), 200);
            }
        }
    };

    private boolean measured = false;
    private boolean laidOut = false;

    private OnScrollListener scrollListener;

    public HomeSwipeLayout(Context context) {
        super(context);
        initScroller();
    }

    public HomeSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public HomeSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the run ends, which stops the postInvalidate
        // loop.
        if (this.scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
            if (scrollListener != null) {
                scrollListener.onScroll();
            }
        }
    }

    public void expand() {
        // Needs both header and content; with fewer children the call does nothing and the flag
        // stays unchanged.
        if (!expanded && getChildCount() >= 2) {
            expanded = true;
            if (measured && laidOut) {
                View headerView = getHeaderView();
                // Example: a 300 px header at scrollY 0 scrolls by -300 to end at -300, showing
                // the whole header.
                smoothScrollBy(getScrollY(), -headerView.getMeasuredHeight() - getScrollY(), 200);
            } else {
                // Both pending runnables are removed so that only the latest deferred request
                // runs.
                removeCallbacks(expandRunnable);
                removeCallbacks(collapseRunnable);
                postDelayed(expandRunnable, 1350);
            }
        }
    }

    public void collapse() {
        if (expanded && getChildCount() >= 2) {
            expanded = false;
            if (measured && laidOut) {
                smoothScrollBy(getScrollY(), -getScrollY(), 200);
            } else {
                removeCallbacks(expandRunnable);
                removeCallbacks(collapseRunnable);
                postDelayed(collapseRunnable, 1350);
            }
        }
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        scroller.forceFinished(true);
        // Any run in progress is stopped first; the first argument is the start Y, the second is
        // the distance, and X stays 0.
        scroller.startScroll(0, dx, 0, dy, duration);
        postInvalidate();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured with the parent's own specs, so the header may be as tall as the
        // view.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        measured = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View contentView = getContentView();
        View headerView = getHeaderView();

        if (contentView != null) {
            contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        if (headerView != null) {
            // A top of minus the header height keeps the header off screen until scrollY is
            // negative.
            headerView.layout(0, -headerView.getMeasuredHeight(), getMeasuredWidth(), 0);
        }

        laidOut = true;
    }

    private View getContentView() {
        // Views are cached on first use; with one child, that child serves as both content and
        // header.
        if (contentView == null) {
            if (getChildCount() > 1) {
                contentView = getChildAt(1);
            } else if (getChildCount() > 0) {
                contentView = getChildAt(0);
            }
        }
        return contentView;
    }

    private View getHeaderView() {
        if (headerView == null && getChildCount() > 0) {
            headerView = getChildAt(0);
        }
        return headerView;
    }

    public interface OnScrollListener {
        void onScroll();
    }
}
