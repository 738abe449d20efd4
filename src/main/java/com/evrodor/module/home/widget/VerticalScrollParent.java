/*
 * Stacks up to two children vertically and scrolls its own content between 0 and maxScroll minus
 * minScroll, so the top child collapses as the bottom child slides up. A scrolling descendant's
 * nested scrolls are consumed here first, in onNestedPreScroll, until that range is used up. When
 * the gesture stops or a fling arrives, a 200 ms decelerating ValueAnimator snaps the position to
 * one end. Every position change goes through setVerticalScroll, which clamps it and reports the
 * fraction scrolled to the optional OnScrollListener. flingVertical instead drives an OverScroller
 * that computeScroll advances on each redraw.
 */
package com.evrodor.module.home.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.core.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * 纵向滑动的ViewGroup设置两个子view
 */

public class VerticalScrollParent extends ViewGroup implements
        Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, NestedScrollingParent {

    private View topView;
    private View bottomView;

    private OverScroller scroller;
    private ValueAnimator animator;

    /**
     * Height given to the top child and the y where the bottom child starts; together with
     * minScroll it sets the scroll range.
     */
    private int maxScroll;
    /**
     * Part of the top child that stays visible at full scroll; the range is maxScroll minus
     * minScroll, so 300 and 100 give 200.
     */
    private int minScroll;
    /**
     * True while a fling-triggered snap animation runs, so onStopNestedScroll does not start a
     * second snap; it is cleared when the animation ends or is cancelled.
     */
    private boolean animating = false;

    public VerticalScrollParent(Context context) {
        super(context);
        initScroller();
    }

    public VerticalScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public VerticalScrollParent(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        scroller = new OverScroller(getContext());
        initAnimator();
    }

    private void initAnimator() {
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    private OnScrollListener scrollListener;

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {

        void onScroll(float progress);
    }

    /**
     * Relayouts with the new height and resets the scroll to 0, forcing a listener call even if
     * the position was already 0.
     */
    public void setMaxVerticalScrollValue(int maxScroll) {
        this.maxScroll = maxScroll;
        requestLayout();
        setVerticalScroll(0, 0, true);
    }

    public void setMinVerticalScrollValue(int minScroll) {
        this.minScroll = minScroll;
    }

    public int getVerticalScrollRange() {
        return this.maxScroll - this.minScroll;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With two or more children, the first becomes the top view and the second the bottom
        // view; a single child becomes the bottom view only, and any further children are ignored.
        int c = getChildCount();
        if (c > 1) {
            topView = getChildAt(0);
            bottomView = getChildAt(1);
        } else if (c > 0) {
            bottomView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The top child gets exactly maxScroll pixels of height; with maxScroll 0 it is not
        // measured here.
        if (topView != null && maxScroll > 0) {
            topView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxScroll,
                    MeasureSpec.EXACTLY));
        }
        if (bottomView != null) {
            // The bottom view is shorter than the parent by the min scroll, so scrolling by the
            // full range fills the rest of the parent with it.
            bottomView.measure(widthMeasureSpec, MeasureSpec
                    .makeMeasureSpec(getMeasuredHeight() - minScroll,
                            MeasureSpec.getMode(heightMeasureSpec)));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The top child fills 0 to maxScroll, and the bottom child runs from there to the measured
        // height plus the range. With range 200, the window visible at full scroll, 200 to height
        // plus 200, ends exactly at the bottom child's lower edge.
        if (topView != null) {
            topView.layout(0, 0, r, maxScroll);
        }
        if (bottomView != null) {
            bottomView.layout(0, maxScroll, r,
                    getMeasuredHeight() + getVerticalScrollRange());
        }
    }

    private void notifyScrollListener() {
        if (scrollListener != null) {
            // Progress runs from 0 at the top to 1 at the full range; scrollY 50 of range 200
            // gives 0.25.
            scrollListener.onScroll((float) getScrollY() / getVerticalScrollRange());
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animation frame goes through setVerticalScroll, so the value is clamped and the
        // listener is notified.
        int val = (Integer) animation.getAnimatedValue();
        setVerticalScroll(0, val, false);
    }


    /**
     * Component should accept nested scrolls
     */
    @Override
    public boolean onStartNestedScroll(View child, View target,
            int axes) {
        // Accepts only gestures that include the vertical axis.
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public void onNestedPreScroll(View target, int dx, int dy,
            int[] consumed) {
        // If scrolling inward, scroll first
        int scrollY = getScrollY();
        // A positive dy is taken while below the range and a negative dy while above 0. All of dy
        // is reported consumed even when clamping uses less: scrollY 190, range 200 and dy 30
        // scroll by 10 but consume 30, so the child does not scroll in the same step.
        boolean scrollUp = dy > 0 && scrollY < getVerticalScrollRange();
        boolean scrollDown = dy < 0 && scrollY > 0;

        final boolean hideMenu = scrollUp || scrollDown;
        if (hideMenu) {
            setVerticalScroll(0, getScrollY() + dy, false);
            consumed[1] = dy;
        }
    }

    /**
     * Accept nested scroll
     */
    @Override
    public void onNestedScrollAccepted(View child, View target,
            int axes) {
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityY0,
            float velocityY) {
        // A fling is taken only when it starts strictly between the two ends. It sets animating
        // and snaps to one end, and returning true keeps the child from flinging.
        int scrollY = getScrollY();
        boolean allowScroll =
                scrollY != 0 && scrollY != getVerticalScrollRange();
        if (allowScroll) {
            animating = true;
            // 速度为负时滚回起点，否则滚到最大位置
            if (velocityY < 0 && Math.abs(velocityY) > 500
                    || velocityY < 0 && Math.abs(velocityY) < 500) {
                animateScrollTo(getScrollY(), 0);
            } else {
                animateScrollTo(getScrollY(), getVerticalScrollRange());
            }
        }

        return allowScroll;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX,
            float velocityY, boolean consumed) {
        // Reports every post-fling as consumed.
        return true;
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Reports the final position. Then, unless a fling snap has set animating, a position
        // strictly inside the range snaps to one end.
        notifyScrollListener();
        int scrollY = getScrollY();
        boolean allowScroll = !animating && scrollY > 0 && scrollY < getVerticalScrollRange();
        if (allowScroll) {
            // 超过滚动范围一半则滚到底，否则回到起点
            if (scrollY > getVerticalScrollRange() / 2) {
                animateScrollTo(scrollY, getVerticalScrollRange());
            } else {
                animateScrollTo(scrollY, 0);
            }
        }
    }

    private void animateScrollTo(int y1, int y2) {
        // A running snap is cancelled, so the new animation starts from the given y1 toward y2.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.setIntValues(y1, y2);
        animator.start();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed) {
        // Notifies the listener after each nested scroll step the child has processed.
        notifyScrollListener();
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    public void flingVertical(int velocityY) {
        // Flings from the current position with no x motion and y bounded to 0 through the range;
        // invalidate leads to computeScroll, which applies each step.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0,
                getVerticalScrollRange());
        invalidate();
    }

    public void setVerticalScroll(int x, int y, boolean forceNotify) {
        boolean change = false;
        // Clamps y into 0 through the range, so -20 becomes 0 and 250 with range 200 becomes 200.
        // It scrolls only on a real change and notifies on a change or when forced.
        if (y < 0) {
            y = 0;
        }
        if (y > getVerticalScrollRange()) {
            y = getVerticalScrollRange();
        }
        change = y != getScrollY();
        if (change) {
            scrollTo(x, y);
        }
        if (change || forceNotify) {
            notifyScrollListener();
        }
    }

    @Override
    public void computeScroll() {
        // While the fling is unfinished, applies its current y through the clamping path and
        // invalidates again to get the next frame.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            setVerticalScroll(0, y, false);
            scroller.getCurrVelocity();
            invalidate();
        }
    }
}
