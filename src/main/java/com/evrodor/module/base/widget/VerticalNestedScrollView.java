/*
 * A vertical container whose first child is a header and whose second is content; a single child
 * is treated as content. The container scrolls itself between 0 and scrollRange, taking a nested
 * scroll from a descendant before the descendant scrolls: upward until the range is used, and
 * downward only once the descendant is at its top. When a nested scroll stops or a fling settles,
 * a 200 ms animation snaps to either end. An optional listener gets the scroll position as a
 * fraction of the range.
 */
package com.evrodor.module.base.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.view.NestedScrollingParent;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * 2级垂直嵌套滚动布局，可以向上滚动，但是内部item滚动
 * VerticalNestedScrollView.java
 */

public class VerticalNestedScrollView extends ViewGroup implements NestedScrollingParent {
    private View headerView;
    private View contentView;
    /**
     * Upper clamp for getScrollY; the content is made this much taller than the visible space
     * below the header.
     */
    private int scrollRange;

    private int maxVerticalValue;
    private int minVerticalValue;

    /**
     * Set while a fling-started animation runs, so onStopNestedScroll does not begin a second
     * snap.
     */
    private boolean settling;

    private OnScrollListener scrollListener;

    private ValueAnimator scrollAnimator;

    public VerticalNestedScrollView(Context context) {
        super(context);
        initScroll();
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroll();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VerticalNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScroll();
    }

    private void initScroll() {
        initAnimator();
    }

    private void initAnimator() {
        // Drives animateScrollTo; each frame goes through setScrollPosition, so values are clamped
        // and reported.
        scrollAnimator = new ValueAnimator();
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                setScrollPosition(0, (Integer) animation.getAnimatedValue(), false);
            }
        });

        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settling = false;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                settling = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 设置最大的垂直滚动值(像素值)
     */
    public void setMaxVerticalScrollValue(int value) {
        // Recomputes the range, relayouts, and resets to the top with a forced notification even
        // if the position was already 0.
        if (maxVerticalValue != value) {
            maxVerticalValue = value;
            updateScrollRange();
            requestLayout();
            setScrollPosition(0, 0, true);
        }
    }

    /**
     * 设置最小的垂直滚动值
     */
    public void setMinVerticalScrollValue(int value) {
        // No relayout is requested here; content height picks up the new range on the next measure
        // pass.
        if (minVerticalValue != value) {
            minVerticalValue = value;
            updateScrollRange();
        }
    }

    /**
     * A positive max value fixes the range. Otherwise the measured header height is used. If
     * neither is positive, the previous range is kept. Without a header, the previous range is
     * also kept when max is not positive.
     */
    private void updateScrollRange() {
        if (maxVerticalValue > 0) {
            // Example: max 500 and min 100 give a range of 400.
            scrollRange = maxVerticalValue - minVerticalValue;
        } else if (headerView != null && headerView.getMeasuredHeight() > 0) {
            scrollRange = headerView.getMeasuredHeight() - minVerticalValue;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // Only the first two inflated children are used; any extra children are neither measured
        // nor laid out here.
        if (childCount > 1) {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
        } else if (childCount > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            if (maxVerticalValue > 0) {
                // A positive max fixes the header height exactly; otherwise a zero spec is
                // UNSPECIFIED, so the header takes its own height and the range is derived from
                // it.
                headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxVerticalValue, MeasureSpec.EXACTLY));
            } else {
                headerView.measure(widthMeasureSpec, 0);
                updateScrollRange();
            }
        }

        // Example: view height 1000, header 400, min 100 give a range of 300, so the content is
        // 900 tall and spans 400..1300; fully scrolled by 300, its bottom meets the view's bottom.
        if (contentView != null) {
            int headerHeight = headerView != null ? headerView.getMeasuredHeight() : 0;
            // Content is measured to the height onLayout gives it: from below the header to a
            // bottom at height plus scrollRange.
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    getMeasuredHeight() + scrollRange - headerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks the header at the top with the content directly below it, using the same heights
        // as onMeasure.
        int top = 0;
        if (headerView != null) {
            if (maxVerticalValue > 0) {
                headerView.layout(0, 0, r - l, maxVerticalValue);
                top = maxVerticalValue;
            } else {
                top = headerView.getMeasuredHeight();
                headerView.layout(0, 0, r - l, headerView.getMeasuredHeight());
            }

        }

        if (contentView != null) {
            contentView.layout(0, top, r - l, getMeasuredHeight() + scrollRange);
        }
    }

    private void notifyScrollChanged() {
        if (scrollListener != null) {
            // Example: scrollY 150 with range 300 reports 0.5.
            float percent = (float) getScrollY() / scrollRange;
            scrollListener.onScroll(percent);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy > 0 scrolls the container up until the range is used; dy < 0 scrolls it back only
        // once the target cannot scroll further toward its top. In either case the whole dy is
        // marked as consumed.
        int scrollY = getScrollY();
        boolean scrollUp = dy > 0 && scrollY < scrollRange;
        boolean scrollDown = dy < 0 && scrollY > 0 && !target.canScrollVertically(-1);
        if (scrollUp || scrollDown) {
            setScrollPosition(0, getScrollY() + dy, false);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        int scrollY = getScrollY();
        // A downward fling on a RecyclerView attaches a one-shot listener that settles once the
        // list goes idle. An upward fling while partly scrolled collapses fully and consumes the
        // fling.
        if (target != null && target instanceof RecyclerView && velocityY < 0) {
            ((RecyclerView) target).addOnScrollListener(new ScrollEndListener(this));
        } else if (scrollY > 0 && scrollY < scrollRange && velocityY > 0) {
            settling = true;
            animateScrollTo(scrollY, scrollRange);
            return true;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        notifyScrollChanged();
        // Example with range 300: 160 snaps to 300, and 150 (not greater than half) snaps to 0;
        // positions already at either end stay put.
        if (!settling) {
            int scrollY = getScrollY();
            if (scrollY > 0 && scrollY < scrollRange) {
                if (scrollY > scrollRange / 2) {
                    animateScrollTo(scrollY, scrollRange);
                } else {
                    animateScrollTo(scrollY, 0);
                }
            }
        }
    }

    private void animateScrollTo(int from, int to) {
        // A running animation is cancelled first, so the new one starts from the given value.
        if (scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator.setIntValues(from, to);
        scrollAnimator.start();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Reports after every nested scroll pass, even when nothing moved.
        notifyScrollChanged();
    }

    public void setScrollPosition(int x, int y, boolean force) {
        // Clamps y to 0..scrollRange, and scrolls only when the clamped value differs.
        if (y < 0) {
            y = 0;
        }
        if (y > scrollRange) {
            y = scrollRange;
        }
        boolean scrolled = false;
        if (y != getScrollY()) {
            scrolled = true;
        }
        if (scrolled) {
            scrollTo(x, y);
        }
        // force lets a caller report the position even when no scroll happened.
        if (scrolled || force) {
            notifyScrollChanged();
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {

        // Accepts any nested scroll that includes the vertical axis.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Returns true for every fling the child passes on after its own handling.
        return true;
    }

    /**
     * Receives scrollY divided by scrollRange, which lies in 0..1 while the position stays
     * clamped.
     */
    public interface OnScrollListener {
        void onScroll(float percent);
    }

    /**
     * Removes itself at the first idle state, then snaps the container once.
     */
    private static class ScrollEndListener extends RecyclerView.OnScrollListener {
        private VerticalNestedScrollView scrollView;

        ScrollEndListener(VerticalNestedScrollView scrollView) {
            this.scrollView = scrollView;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollView != null) {
                recyclerView.removeOnScrollListener(this);
                int scrollY = scrollView.getScrollY();
                // True while the list can still scroll toward its top. At the top the container
                // expands to 0; otherwise it collapses to the full range.
                boolean scrollUp = recyclerView.canScrollVertically(-1);
                if (scrollY > 0 && !scrollUp) {
                    scrollView.animateScrollTo(scrollY, 0);
                } else if (scrollY < scrollView.scrollRange && scrollUp) {
                    scrollView.animateScrollTo(scrollY, scrollView.scrollRange);
                }
                // Drops the container reference after the one snap, so later calls do nothing.
                scrollView = null;
            }
        }
    }
}
