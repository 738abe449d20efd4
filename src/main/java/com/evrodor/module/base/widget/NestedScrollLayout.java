/*
 * Scrolls itself vertically by up to scrollRange pixels before a nested-scrolling child below
 * takes over. This gives a top area that collapses as the list scrolls up and expands again once
 * the list is back at its top. The first inflated child is the top area and the second is the
 * scrolling bottom child. The bottom child is made scrollRange taller than the space left under
 * the top area, so it fills the layout once fully collapsed. onNestedPreScroll moves this layout
 * through applyScroll, which clamps to 0..scrollRange and reports progress; when a gesture or
 * fling stops part-way, scrollAnimator settles it at 0 or scrollRange.
 */
package com.evrodor.module.base.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.RequiresApi;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 支持嵌套滚动的容器 仅支持竖直滚动
 */
public class NestedScrollLayout extends ViewGroup implements NestedScrollingParent {

    public NestedScrollLayout(Context context) {
        super(context);
        init();
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /** 竖直最大可滚动范围 */
    private int scrollRange;
    /** 竖直最小滚动值 */
    private int minVerticalScroll;

    /** 竖直最大滚动值 */
    private int maxVerticalScroll;

    /**
     * True while a fling started by onNestedPreFling is animating, so that onStopNestedScroll does
     * not replace that animation with its own snap; the animator's end and cancel callbacks clear
     * it.
     */
    private boolean flinging;
    /** 上方区域 */
    private View topView;
    /** 下方可滚动布局 */
    private View bottomView;

    /** 竖直滚动状态变更动画执行器 */
    private ValueAnimator scrollAnimator;

    private ScrollProgressListener onScrollListener;

    private void init() {
        initAnimator();
    }

    /**
     * 初始化动画执行器
     */
    private void initAnimator() {
        // One animator is reused for every snap, and each update goes through applyScroll without
        // forcing, so listeners hear only real changes.
        scrollAnimator = new ValueAnimator();
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyScroll(0, (int) animation.getAnimatedValue(), false);
            }
        });
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flinging = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                flinging = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setOnScrollListener(ScrollProgressListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * <p>
     * 可配置方法，上方区域的最大可滚动值，大于 0 时上部分布局尺寸计算将使用此数值，
     *           否则以上部分布局测量的大小为准 </p>
     * <strong>
     *     将在排除最小滚动值进行可滚动值计算，若保持滚动比率不变，记得一并调整最小竖直滚动值
     * </strong>
     * @param maxValue 最大可滚动值，不大于 0 表示不使用此值
     */
    public void setMaxVerticalScrollValue(int maxValue) {
        if (maxVerticalScroll != maxValue) {
            maxVerticalScroll = maxValue;
            updateScrollRange();
            requestLayout();
            // Scrolls back to 0 and, through the forced flag, reports progress even when already
            // at 0, since the range that progress is measured against has changed.
            applyScroll(0, 0, true);
        }
    }

    /**
     * 提供最小可滚动值，可滚动范围为最大可滚动值（未提供时为上方布局的高度）减去此值
     *
     * @param minValue 提供的最小可滚动值
     */
    public void setMinVerticalScrollValue(int minValue) {
        if (minVerticalScroll != minValue) {
            minVerticalScroll = minValue;
            // Unlike the max setter, this neither requests layout nor resets the scroll, so the
            // bottom child's height follows the new range only at the next measure pass.
            updateScrollRange();
        }
    }

    /**
     * scrollRange is how far this layout scrolls before the bottom view takes over. Example: top
     * view 300px tall, minimum 100 gives a range of 200. It is left unchanged while there is no
     * top view or it has not been measured.
     */
    private void updateScrollRange() {
        if (maxVerticalScroll > 0) {
            scrollRange = maxVerticalScroll - minVerticalScroll;
        } else {
            if (topView != null && topView.getMeasuredHeight() > 0) {
                scrollRange = topView.getMeasuredHeight() - minVerticalScroll;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // Only the first two children are ever tracked. A lone child becomes the bottom view with
        // no collapsing area, and views added after inflation are not picked up.
        if (childCount > 1) {
            topView = getChildAt(0);
            bottomView = getChildAt(1);
        } else if (childCount > 0) {
            bottomView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (topView != null) {
            if (maxVerticalScroll > 0) {
                topView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxVerticalScroll, MeasureSpec.EXACTLY));
            } else {
                // The top view is measured at its own wanted height, and the range is recomputed
                // from that height before the bottom view is measured against it.
                topView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
                updateScrollRange();
            }
        }
        if (bottomView != null) {
            // The bottom view is given the height it is laid out at: from the top view's bottom to
            // scrollRange below this layout.
            bottomView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() + scrollRange - (topView != null ? topView.getMeasuredHeight() : 0), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        if (topView != null) {
            // 如果设置了最大可滚动值，我们将强制使用最大可滚动值进行排版
            if (maxVerticalScroll > 0) {
                topView.layout(0, 0, r, maxVerticalScroll);
                top = maxVerticalScroll;
            } else {
                top = topView.getMeasuredHeight();
                topView.layout(0, 0, r, topView.getMeasuredHeight());

            }
        }
        if (bottomView != null) {
            // Worked example: layout 1000px high, top view 300px, minimum 100, so the range is
            // 200. The bottom view spans 300 to 1200, and at scrollY 200 the window shows 200 to
            // 1200, leaving 100px of the top view and all 900px of the bottom view.
            bottomView.layout(0, top, r, getMeasuredHeight() + scrollRange);
        }
    }

    private void notifyScrollChanged() {
        if (onScrollListener != null) {
            // Progress is 0 when expanded and 1 when fully collapsed; for example, scrollY 50 with
            // range 200 gives 0.25. With a range of 0, the float division yields NaN at scrollY 0.
            onScrollListener.onScrollProgress(getScrollY() / (float) scrollRange);
        }
    }

    /**
     * 在嵌套滚动执行之前
     *
     * @param target   下层嵌套布局的View
     * @param dx       水平方向变量
     * @param dy       竖直方向变量
     * @param consumed 本布局消耗的滚动量，[1] 为竖直方向
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int scrollY = getScrollY();
        // A finger moving up (dy > 0) collapses this layout first. Moving down expands it only
        // once the target cannot scroll further toward its top, so the list returns to its start
        // before the top area reappears.
        boolean consumeDown = dy > 0 && scrollY < scrollRange;
        boolean consumeUp = dy < 0 && scrollY > 0 &&
                !ViewCompat.canScrollVertically(target, -1);
        if (consumeDown || consumeUp) {
            applyScroll(0, getScrollY() + dy, false);
            // All of dy is reported as consumed even when applyScroll clamps part of it. For
            // example, scrollY 190, range 200 and dy 30 stop at 200, and the target receives none
            // of the remaining 20.
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        int scrollY = getScrollY();
        // A fling toward the list's top from a RecyclerView is left to the list, with a one-shot
        // listener that settles this layout once the list goes idle. A collapsing fling from a
        // part-way position is taken over here and animated to scrollRange.
        if (target != null && target instanceof RecyclerView && velocityY < 0) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerIdleListener(this));
        } else {
            if (scrollY > 0 && scrollY < scrollRange) {
                if (velocityY > 0) {
                    flinging = true;
                    animateScrollTo(scrollY, scrollRange);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        notifyScrollChanged();
        if (!flinging) {
            int scrollY = getScrollY();
            if (scrollY > 0 && scrollY < scrollRange) {
                // Snaps to the nearer end using integer halving: with range 200, scrollY 101
                // collapses to 200 while 100 expands to 0.
                if (scrollY > scrollRange / 2) {
                    animateScrollTo(scrollY, scrollRange);
                } else {
                    animateScrollTo(scrollY, 0);
                }
            }
        }
    }

    private void animateScrollTo(int fromValue, int toValue) {
        // Cancelling first lets a new target replace a running snap, which then starts from the
        // value passed in.
        if (scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator.setIntValues(fromValue, toValue);
        scrollAnimator.start();
    }

    /**
     * 已经执行了嵌套滚动
     *
     * @param target       下层嵌套布局的View
     * @param dxConsumed   target 消耗的 水平方向变量
     * @param dyConsumed   target 消耗的 竖直方向变量
     * @param dxUnconsumed 未被 target 消耗的 水平方向变量
     * @param dyUnconsumed 未被 target 消耗的 竖直方向变量
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        notifyScrollChanged();
    }

    public void applyScroll(int x, int y, boolean reviseScrollY) {
        boolean scrollValueChanged = false;
        if (y < 0) {
            y = 0;
        }
        if (y > scrollRange) {
            y = scrollRange;
        }
        if (y != getScrollY()) {
            scrollValueChanged = true;
        }
        if (scrollValueChanged) {
            scrollTo(x, y);
        }
        // reviseScrollY forces a progress report even when the clamped value equals the current
        // scroll.
        if (scrollValueChanged || reviseScrollY) {
            notifyScrollChanged();
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return true;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepting only vertical nested scrolls is what makes the child send onNestedPreScroll
        // and the fling callbacks here.
        if ((axes & View.SCROLL_AXIS_VERTICAL) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    private static class RecyclerIdleListener extends RecyclerView.OnScrollListener {
        private NestedScrollLayout layout;

        RecyclerIdleListener(NestedScrollLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The listener removes itself and drops its layout reference on the first idle state,
            // so each one settles the layout at most once.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layout != null) {
                recyclerView.removeOnScrollListener(this);
                int scrollY = layout.getScrollY();
                boolean up = recyclerView.canScrollVertically(-1);
                // If the list is at its top and the layout is partly collapsed, the layout expands
                // to 0. If the list can still scroll up and the layout is not fully collapsed, it
                // collapses to scrollRange.
                if (scrollY > 0 && !up) {
                    layout.animateScrollTo(scrollY, 0);
                } else if (scrollY < layout.scrollRange && up) {
                    layout.animateScrollTo(scrollY, layout.scrollRange);
                }
                layout = null;
            }
        }

    }


    public interface ScrollProgressListener {

        void onScrollProgress(float progress);

    }

}
