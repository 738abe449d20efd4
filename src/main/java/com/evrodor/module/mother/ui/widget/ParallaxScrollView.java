/*
 * Holds a header (the first child, when there are two) above a content child. It scrolls itself
 * vertically to collapse the header, from scrollY 0 up to verticalScrollRange, and allows a
 * pull-down overscroll to -maxOverScrollY during drags. While the header is not fully collapsed,
 * onInterceptTouchEvent and onTouchEvent take over touches. Nested scrolls from the content are
 * consumed the same way in onNestedPreScroll and onNestedPreFling, and the header expands only
 * once the content is back at its top. Flings and spring-backs run on an OverScroller that
 * computeScroll advances, and each position change goes through moveScrollBy and
 * setScrollPosition, which notifies the scroll listeners.
 */
package com.evrodor.module.mother.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import androidx.annotation.RequiresApi;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;

import java.util.concurrent.CopyOnWriteArrayList;

public class ParallaxScrollView extends ViewGroup implements NestedScrollingParent {

    private static final int INVALID_POINTER_ID = -1;
    /**
     * The distance the header collapses. scrollY stays between 0 and this value except during
     * overscroll; updateScrollRange derives it.
     */
    private int verticalScrollRange;
    /**
     * When positive, this is the header's fixed height.
     */
    private int maxScrollValue;
    /**
     * The part of the header still visible when fully collapsed; the content is measured shorter
     * by this amount.
     */
    private int minScrollValue;

    private VelocityTracker velocityTracker;
    private int touchSlop;
    private boolean isBeingDragged;
    private int lastTouchY;
    private int activePointerId = INVALID_POINTER_ID;
    private int touchOffset;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private OverScroller scroller;
    private View headerView;
    private View contentView;
    private EdgeEffect topEdgeEffect;
    private EdgeEffect bottomEdgeEffect;

    /**
     * How far above 0 a drag may pull the view before clamping.
     */
    private int maxOverScrollY;
    private OnTouchListener touchListener;

    public interface OnScrollChangeListener {
        void onVerticalScrollChange(int scrollY, int verticalScrollRange, int maxOverScrollY);
    }

    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified.
     */
    private CopyOnWriteArrayList<OnScrollChangeListener> scrollListeners;

    public ParallaxScrollView(Context context) {
        super(context);
        init();
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        scroller = new OverScroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void addScrollListener(OnScrollChangeListener listener) {
        if (scrollListeners == null) {
            scrollListeners = new CopyOnWriteArrayList<>();
        }
        // Duplicates are ignored, so each listener is called once per change.
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(OnScrollChangeListener listener) {
        if (scrollListeners != null && scrollListeners.contains(listener)) {
            scrollListeners.remove(listener);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Bypasses the framework's listener. dispatchTouchEvent calls this listener for every
        // event but ignores its result, so it can observe touches but never consume them.
        touchListener = l;
    }

    public void setMaxOverScrollY(int maxOverScroll) {
        this.maxOverScrollY = maxOverScroll;
    }

    public void setMaxVerticalScrollValue(int max) {
        // Changing the fixed header height recomputes the range and requests a relayout; an equal
        // value does nothing.
        if (maxScrollValue != max) {
            maxScrollValue = max;
            updateScrollRange();
            this.requestLayout();
        }
    }

    public void setMinVerticalScrollValue(int min) {
        if (minScrollValue != min) {
            minScrollValue = min;
            updateScrollRange();
            this.requestLayout();
        }
    }

    private void updateScrollRange() {
        // Example: max 300 and min 100 give a range of 200. Without a larger max, the header's
        // last measured height is used, so a 400 px header with min 0 gives 400. In that case the
        // range stays 0 until the header has been measured.
        if (maxScrollValue > minScrollValue) {
            verticalScrollRange = maxScrollValue - minScrollValue;
        } else {
            if (headerView != null && headerView.getMeasuredHeight() > minScrollValue) {
                verticalScrollRange = headerView.getMeasuredHeight() - minScrollValue;
            } else {
                verticalScrollRange = 0;
            }
        }
    }

    public int getVerticalScrollRange() {
        return verticalScrollRange;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int childCount = getChildCount();
        // With two or more children, the first two become header and content. A single child is
        // content only, and the range then comes from maxScrollValue alone.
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
            if (maxScrollValue > 0) {
                // A positive max forces the header to exactly that height. Otherwise the header
                // picks its own height and the range is recomputed from it.
                headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxScrollValue, MeasureSpec.EXACTLY));
            } else {
                headerView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
                updateScrollRange();
            }
        }

        if (contentView != null) {
            // The content gets the view height minus minScrollValue, so at full collapse it fills
            // everything below the part of the header that stays visible.
            int clz = getMeasuredHeight() - minScrollValue;
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(clz, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int nextTop = 0;
        if (headerView != null) {
            if (maxScrollValue > 0) {
                nextTop = maxScrollValue;
                headerView.layout(0, 0, r - l, maxScrollValue);
            } else {
                nextTop = headerView.getMeasuredHeight();
                headerView.layout(0, 0, r - l, headerView.getMeasuredHeight());
            }
        }

        if (contentView != null) {
            // The content's bottom is the measured height plus the range, which keeps its laid-out
            // height equal to its measured height. With height 1000, max 300 and min 100, it spans
            // 300 to 1200. At scrollY 200, the window from 200 to 1200 shows 100 px of header
            // above 900 px of content.
            contentView.layout(0, nextTop, r - l, getMeasuredHeight() + verticalScrollRange);
        }

    }

    private void initOrResetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int scrollY = getScrollY();
        // Once fully collapsed, the default handling applies and the children get the touches.
        if (scrollY >= verticalScrollRange) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction();

        // A drag already in progress keeps intercepting every move.
        if ((action == MotionEvent.ACTION_MOVE) && (isBeingDragged)) {
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == INVALID_POINTER_ID) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e("xxxx", "Invalid pointerId=" + activePointerId
                            + " in onInterceptTouchEvent");
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(y - lastTouchY);
                // A downward drag past the slop while at the very top is left to the default
                // handling so the children receive it.
                if (getScrollY() == 0 && yDiff > touchSlop && y > lastTouchY) {  //已经到顶了
                    return super.onInterceptTouchEvent(ev);
                }
                // getNestedScrollAxes here returns 0, so the slop test alone starts the drag.
                // Claiming the drag also stops ancestors from intercepting the rest of the
                // gesture.
                if (yDiff > touchSlop && (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
                    isBeingDragged = true;
                    lastTouchY = y;
                    initVelocityTracker();
                    velocityTracker.addMovement(ev);
                    touchOffset = 0;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                final int y = (int) ev.getY();
                // Touches outside the view's bounds end any drag and are not intercepted.
                if (!isPointInside((int) ev.getX(), y)) {
                    isBeingDragged = false;
                    recycleVelocityTracker();
                    break;
                }

                lastTouchY = y;
                activePointerId = ev.getPointerId(0);

                initOrResetVelocityTracker();
                velocityTracker.addMovement(ev);

                // computeScrollOffset updates the finished state first, so a touch that lands on a
                // running fling is intercepted at once to catch it.
                scroller.computeScrollOffset();
                isBeingDragged = !scroller.isFinished();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                isBeingDragged = false;
                activePointerId = INVALID_POINTER_ID;
                recycleVelocityTracker();
                // springBack starts an animation when the position lies outside 0 to the range, so
                // an overscrolled view returns into range on release.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, verticalScrollRange)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
            }
        }
        return isBeingDragged;
    }

    private boolean isPointInside(int x, int y) {
        final int count = getChildCount();
        if (count > 0) {
            int scrollY = getScrollY();
            return y >= -scrollY
                    && y < getHeight() - scrollY
                    && x >= 0
                    && x < getWidth();
        }
        return false;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Only two pointers are considered: a lifted active pointer is replaced by the other
            // of indices 0 and 1. The velocity history is cleared so a fling does not mix the
            // motion of both fingers.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int scrollY = getScrollY();
        // While collapsed, lastTouchY follows every event, so a drag picked up after the view
        // scrolls back below the range measures from the latest finger position.
        if (scrollY >= verticalScrollRange) {
            lastTouchY = (int) ev.getY();
        }
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        initVelocityTracker();
        // A copy of the event is fed to the velocity tracker, offset by touchOffset, and recycled
        // at the end.
        final MotionEvent vtev = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchOffset = 0;
        }
        vtev.offsetLocation(0, touchOffset);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false with no children declines the whole gesture.
                if (getChildCount() == 0) {
                    return false;
                }
                // A touch during a fling stops it and asks ancestors not to steal the gesture.
                if ((isBeingDragged = !scroller.isFinished())) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                // Remember where the motion event started
                isBeingDragged = true;
                lastTouchY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    Log.e("xxxxx", "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                final int y = (int) ev.getY(activePointerIndex);
                // Positive when the finger moves up, which raises scrollY and collapses the
                // header.
                int deltaY = lastTouchY - y;
                if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isBeingDragged = true;
                    if (deltaY > 0) {
                        // The slop is subtracted once when the drag starts so the content does not
                        // jump. For example, last 500, now 470 and slop 8 give a first step of 22.
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                if (isBeingDragged) {
                    lastTouchY = y;

                    // A clamped move clears the velocity history, so a fling does not carry motion
                    // that was cut off at an edge.
                    if (moveScrollBy(deltaY, getScrollY(), verticalScrollRange, maxOverScrollY, true)) {
                        velocityTracker.clear();
                    }
                    ensureEdgeEffects();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);

                    if (Math.abs(initialVelocity) > minimumFlingVelocity) {
                        // Tracker velocity is positive for a downward finger, the opposite of the
                        // scroll direction, so it is negated. Slower releases just spring back
                        // into the 0 to range bounds.
                        fling(-initialVelocity);
                    } else {
                        if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, verticalScrollRange)) {
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                    }

                }

                activePointerId = INVALID_POINTER_ID;
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged && (getChildCount() > 0)) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, verticalScrollRange)) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                activePointerId = INVALID_POINTER_ID;
                endTouch();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastTouchY = (int) ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // The active pointer may have just changed, so lastTouchY is read again for it.
                onSecondaryPointerUp(ev);
                try {
                    // 指针索引可能无效，失败时回退到第一个触点
                    lastTouchY = (int) ev.getY(ev.findPointerIndex(activePointerId));
                } catch (Exception e) {
                    e.printStackTrace();
                    lastTouchY = (int) ev.getY();
                }
                break;
        }

        // endTouch recycles the tracker on UP and CANCEL, hence the null check.
        if (velocityTracker != null) {
            velocityTracker.addMovement(vtev);
        }
        vtev.recycle();
        return isBeingDragged;
    }

    private void endTouch() {
        isBeingDragged = false;
        recycleVelocityTracker();
        // Both edge effects are created and dropped together, so checking one covers both.
        if (topEdgeEffect != null) {
            topEdgeEffect.onRelease();
            bottomEdgeEffect.onRelease();
        }
    }

    private void ensureEdgeEffects() {
        if (getOverScrollMode() != OVER_SCROLL_NEVER) {
            if (topEdgeEffect == null) {
                final Context context = getContext();
                topEdgeEffect = new EdgeEffect(context);
                bottomEdgeEffect = new EdgeEffect(context);
            }
        } else {
            topEdgeEffect = bottomEdgeEffect = null;
        }
    }

    public void fling(int velocityY) {
        if (getChildCount() > 0) {
            // The y bounds are left open; moveScrollBy clamps each frame that computeScroll
            // applies instead.
            scroller.fling(0, getScrollY(), // start
                    0, velocityY, // velocities
                    0, 0, // x
                    Integer.MIN_VALUE, Integer.MAX_VALUE, // y
                    0, 0); // overscroll
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    boolean moveScrollBy(int deltaY, int scrollY, int scrollRangeY, int maxOverScrollY, boolean isTouchEvent) {

        // Clamps the new position to -maxOverScrollY through scrollRangeY and returns whether it
        // clamped. Example: with overscroll 100 and range 200, scrollY 150 plus delta 80 gives
        // 230, clamped to 200. Delta -300 gives -150, which is clamped to -100 and starts a spring
        // back toward 0.
        int newScrollY = scrollY + deltaY;
        int top = -maxOverScrollY;
        int bottom = scrollRangeY;

        boolean clampedY = false;
        if (newScrollY > bottom) {
            newScrollY = bottom;
            clampedY = true;
        } else if (newScrollY < top) {
            newScrollY = top;
            clampedY = true;
        }


        if (clampedY) {
            if (scroller.springBack(getScrollX(), newScrollY, 0, 0, 0, verticalScrollRange)) {
                // isTouchEvent only decides whether a frame is requested here; computeScroll
                // requests its own frames.
                if (isTouchEvent) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }

        setScrollPosition(0, newScrollY);
        return clampedY;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Any vertical nested scroll is accepted. The empty callbacks below leave the rest to
        // onNestedPreScroll and onNestedPreFling.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
    }

    @Override
    public void onStopNestedScroll(View target) {
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }


    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        final int scrollY = getScrollY();

        // Upward scrolls are taken until the header is collapsed. Downward scrolls are taken only
        // once the target cannot scroll further up, so the content returns to its top before the
        // header expands. Example: with range 300, scrollY 300 and dy -40 while the list is
        // mid-way, the scroll goes to the list.
        boolean acceptScroll = (dy > 0 && scrollY < verticalScrollRange) ||
                (dy < 0 && scrollY > 0 && !ViewCompat.canScrollVertically(target, -1));
        if (acceptScroll) {
            if (!scroller.isFinished()) {
                // A running fling is stopped so it does not fight the finger.
                scroller.forceFinished(true);

            }
            moveScrollBy(dy, scrollY, verticalScrollRange, maxOverScrollY, true);
            // The whole dy is reported as consumed, even when moveScrollBy clamps part of it, so
            // the target does not scroll by the remainder.
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Nested fling velocity already matches the scroll direction, so it is passed unchanged.
        // Returning true keeps the target from flinging as well.
        if (getScrollY() < verticalScrollRange && !ViewCompat.canScrollVertically(target, -1)) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Reports every post-fling as consumed.
        return true;
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }


    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldY = getScrollY();
            int y = scroller.getCurrY();
            int deltaY = y - oldY;
            if (deltaY != 0) {
                moveScrollBy(deltaY, oldY, verticalScrollRange, maxOverScrollY, false);

            }

            // A scroll that ended above the top springs back to 0.
            boolean abortAnimationY = scroller.getCurrY() == scroller.getFinalY() && getScrollY() < 0;

            if (abortAnimationY) {
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, verticalScrollRange)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }

            // Requests another frame for as long as the scroller is still running.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void smoothScrollTo(int scrollXDelta, int scrollYDelta) {
        int sx = getScrollX();
        int sy = getScrollY();
        // The arguments are target positions; the deltas are taken from the current scroll, and
        // nothing starts if the view is already there.
        int dx = scrollXDelta - sx;
        int dy = scrollYDelta - sy;
        if (dx != 0 || dy != 0) {
            scroller.startScroll(sx, sy, dx, dy);
            postInvalidate();
        }
    }

    public void setScrollPosition(int l, int t) {

        // Only a change of y scrolls the view and notifies listeners; a change of x alone is
        // ignored.
        boolean yChange = t != getScrollY();

        if (yChange) {
            scrollTo(l, t);
            if (scrollListeners != null) {
                for (OnScrollChangeListener l1 : scrollListeners) {
                    l1.onVerticalScrollChange(t, verticalScrollRange, maxOverScrollY);
                }
            }
        }
    }

}
