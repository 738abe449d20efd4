/*
 * Stacks a header, a WebView and a footer vertically in one ViewGroup, and moves either the
 * group's own scroll offset or the WebView's page depending on where the user drags. Pulling past
 * the end of the page reveals the footer and can fire a page-turn callback. Every touch first goes
 * through a GestureDetector in dispatchTouchEvent, whose drag and fling callbacks call
 * scrollContent. scrollContent decides between scrolling the WebView and calling scrollWithBounds
 * on the group. Flings and snap-backs run through the inner PageScroller, which posts itself each
 * frame and feeds Scroller deltas back into the same scroll methods, bounded by the header and
 * footer heights measured in onMeasure.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.PointF;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evrodor.yeemiao.R;

public class PageTurnWebView extends ViewGroup {
    protected LinearLayout headerView;//头部视图
    protected View footerView;//尾部视图
    protected WebView webView;
    private int headerHeight;
    private int footerHeight;
    /**
     * Last finger position seen by the gesture listener; onScroll computes its own per-event delta
     * from it instead of using distanceY, so the delta is positive when the finger moves down.
     */
    private PointF lastTouchPoint = new PointF();
    /**
     * Running sum of the deltas passed through scrollContent; smoothScrollTo resets it to zero
     * before animating, and setCurrentPos keeps the previous value in lastPos.
     */
    private int currentPos;
    private int lastPos;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling or snap-back, so the animation does not fight
            // the finger.
            pageScroller.cancelFling();
            lastTouchPoint.set(e.getX(), e.getY());
            return pageScroller.snapBack && pageScroller.running;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastTouchPoint.set(e2.getX(), e2.getY());
            int scrollY = getScrollY();
            // If the group is pulled past the footer, the release animates it back instead of
            // flinging; e.g. header 120, footer 80 and scrollY 250 give a 50 px snap back to 200.
            if (scrollY > getMaxVerticallyScrollY()) {
                pageScroller.smoothScrollTo(scrollY - getMaxVerticallyScrollY(), 250, false, getOverEdgeVerticallyScrollY());
            } else {
                // Otherwise the fling velocity drives scrollContent frame by frame, bounded by
                // header plus footer, so a fling can reveal the footer but not over-pull.
                pageScroller.fling(velocityX, velocityY, getMaxVerticallyScrollY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float lastY = lastTouchPoint.y;
            float dy = e2.getY() - lastY;
            lastTouchPoint.set(e2.getX(), e2.getY());
            // Drags may pull the group up to header plus twice the footer, and only drags pass
            // true, so onPageTurn fires only when a finger movement reaches that limit.
            scrollContent((int) dy, getOverEdgeVerticallyScrollY(), true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int sy = getScrollY();
            // A tap while over-pulled also snaps back to the footer edge.
            if (sy > getMaxVerticallyScrollY()) {
                pageScroller.smoothScrollTo(sy - getMaxVerticallyScrollY(), 250, false, getOverEdgeVerticallyScrollY());
            }
            return super.onSingleTapUp(e);
        }
    };

    public PageTurnWebView(Context context) {
        super(context);
        init();
    }

    public PageTurnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageTurnWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public PageTurnWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setPageTurnListener(PageTurnListener pageTurnListener) {
        this.pageTurnListener = pageTurnListener;
    }

    private PageTurnListener pageTurnListener;


    private void init() {
        // The detector and the scroller must exist before any touch arrives, so every constructor
        // calls init.
        gestureDetector = new GestureDetector(gestureListener);
        pageScroller = new PageScroller();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast and the unconditional touch listener require the inflated layout to contain a
        // LinearLayout with this id.
        headerView = (LinearLayout) findViewById(R.id.header_view);
        //防止事件穿透
        headerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        footerView = findViewById(R.id.footer_view);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollContainer(false);
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sets the group's own size from the specs; the children are then measured,
        // and headerHeight and footerHeight, margins included, become the scroll bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final View header = headerView;
        if (header != null) {
            measureChildWithMargins(header, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            headerHeight = headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        if (webView != null) {
            measureContentChild(webView, widthMeasureSpec, heightMeasureSpec);
        }
        if (footerView != null) {
            measureChildWithMargins(footerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            footerHeight = footerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
    }

    /**
     * Measures against the full parent height less vertical padding and the top margin only, so
     * with MATCH_PARENT the WebView is about one viewport tall rather than what is left after the
     * header.
     */
    private void measureContentChild(View child, int parentWSpec, int parentHSpec) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthSpec = getChildMeasureSpec(parentWSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        final int childHeightSpec = getChildMeasureSpec(parentHSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin, lp.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Places the header at the top, the WebView directly below it with the group's full measured
     * height, and the footer below the WebView. With group height 1000, header 120 and no padding
     * or margins, this gives header 0–120, WebView 120–1120 and footer from 1120, so scrollY 120
     * shows exactly the WebView.
     */
    private void layoutChildren() {
        int left = getPaddingLeft();
        int right = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getPaddingTop();
        int headerViewHeight = 0;
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            final int l = left + lp.leftMargin;
            final int t = top + lp.topMargin;
            final int r = getMeasuredWidth() - right - lp.rightMargin;
            headerViewHeight = headerView.getMeasuredHeight() + t;
            final int b = headerViewHeight;
            headerView.layout(l, t, r, b);
        }
        int webViewHeight = 0;
        if (webView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) webView.getLayoutParams();
            final int l = left + lp.leftMargin;
            final int t = headerViewHeight + lp.topMargin;
            final int r = getMeasuredWidth() - right - lp.rightMargin;
            webViewHeight = getMeasuredHeight() + t - bottom - lp.bottomMargin;
            final int b = webViewHeight;
            webView.layout(l, t, r, b);
        }
        if (footerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            final int l = left + lp.leftMargin;
            final int t = lp.topMargin + webViewHeight;
            final int r = getMeasuredWidth() - right - lp.rightMargin;
            // The bottom is derived from the group height, not the footer's measured height, so
            // the footer is laid out as tall as the group.
            final int b = getMeasuredHeight() + t - bottom - lp.bottomMargin;
            footerView.layout(l, t, r, b);
        }
    }

    public int getCurrentPosY() {
        return this.currentPos;
    }

    /**
     * Called after every scrollContent step, so lastPos holds the value from before the latest
     * delta.
     */
    public final void setCurrentPos(int newPos) {
        this.lastPos = this.currentPos;
        this.currentPos = newPos;
    }

    public int getLastPosY() {
        return lastPos;
    }

    /**
     * An IllegalArgumentException thrown while the children handle the event is printed, and the
     * event is reported as not handled instead of propagating.
     */
    public boolean dispatchTouchEventSafely(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, whether or not they consume it, so
        // the group can scroll while the WebView still receives the touch.
        gestureDetector.onTouchEvent(ev);
        // A cancelled gesture gets no fling or tap callback, so the over-pull snap-back is started
        // here.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            final int sy = this.getScrollY();
            if (sy > getMaxVerticallyScrollY()) {
                pageScroller.smoothScrollTo(sy - getMaxVerticallyScrollY(),
                        250, false, getOverEdgeVerticallyScrollY());
            }
        }
        return dispatchTouchEventSafely(ev);
    }

    /**
     * Drag limit: header 120 and footer 80 give 280, letting the user over-pull by one more footer
     * height.
     */
    private int getOverEdgeVerticallyScrollY() {
        return headerHeight + footerHeight + footerHeight;
    }

    /**
     * Resting limit for flings and snap-backs, where the header is hidden and the footer fully
     * shown, e.g. 200.
     */
    private int getMaxVerticallyScrollY() {
        return headerHeight + footerHeight;
    }

    private PageScroller pageScroller;

    /**
     * Routes a delta, positive when content should move down, either to the WebView's scroll or to
     * the group's scroll offset. With a negative dy, the group scrolls while the header is still
     * partly visible, and the WebView takes over once the group is past the header and the page
     * can still scroll down. With a positive dy, the WebView scrolls back to its top before the
     * group reveals the header.
     */
    private void scrollContent(int dy, int limit, boolean isManual) {
        if (dy == 0) {
            return;
        }
        int sy = getScrollY();
        if (dy < 0) {
            if (sy <= headerHeight) {
                if (sy < headerHeight) {
                    scrollWithBounds(dy, limit, isManual);
                } else {
                    // At exactly the header edge the group moves on only if the WebView is at one
                    // of its ends; a page scrolled somewhere in the middle gets no scroll here.
                    if (!webView.canScrollVertically(1)) {
                        //webView已经到底，继续执行
                        scrollWithBounds(dy, limit, isManual);
                    } else if (!webView.canScrollVertically(-1)) {
                        //webView已经到顶，继续执行
                        scrollWithBounds(dy, limit, isManual);
                    }
                }
            } else {
                if (webView.canScrollVertically(1)) {//边拉边执行webView

                    // WebView scrollBy uses the opposite sign, so a negative dy scrolls the page
                    // further down.
                    webView.scrollBy(0, -dy);
                } else {
                    if (webView.canScrollVertically(1)) {
                        if (sy - dy > headerHeight) {
                            dy = headerHeight - sy;
                        }
                    }
                    // The page end is reached, so the group moves up to reveal the footer.
                    scrollWithBounds(dy, limit, isManual);
                }
            }
        } else {
            if (sy <= headerHeight) {
                if (!webView.canScrollVertically(-1)) {
                    //垂直方向不能拉，执行本身
                    scrollWithBounds(dy, limit, isManual);
                } else {
                    webView.scrollBy(0, -dy);
                }
            } else if (sy > headerHeight && sy <= limit) {
                if (webView.canScrollVertically(-1)) {
                    if (sy - dy < headerHeight) {
                        dy = headerHeight - sy;
                    }
                }
                scrollWithBounds(dy, limit, isManual);
            } else {
                // Beyond the drag limit the delta goes to the WebView instead of the group.
                webView.scrollBy(0, -dy);
            }
        }
        // Adds the delta as it stands after the branches above, whether the group, the WebView or
        // nothing moved.
        setCurrentPos(getCurrentPosY() + dy);
    }

    /**
     * Clamps the new offset to 0..limit. For example, scrollY 100, limit 280 and dy -250 would
     * give 350, so dy becomes -180 and the offset lands on 280, which calls onPageTurn when
     * needsCallback is set. Pushing further against an edge returns before scrolling.
     */
    private void scrollWithBounds(int dy, int limit, boolean needsCallback) {
        if (getScrollY() - dy > limit) {
            dy = getScrollY() - limit;
        }
        if (getScrollY() - dy < 0) {
            dy = getScrollY();
        }
        if (dy > 0 && getScrollY() <= 0) {
            return;
        }
        if (dy < 0 && getScrollY() >= limit) {
            return;
        }
        final int newScrollY = getScrollY() - dy;
        final PageTurnListener l = pageTurnListener;
        if (l != null && needsCallback && newScrollY == limit) {
            l.onPageTurn();
        }
        scrollTo(0, newScrollY);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // Only PageTurnLayoutParams pass, so the MarginLayoutParams casts in onMeasure and
        // layoutChildren succeed for children added to this group.
        return lp instanceof PageTurnLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PageTurnLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PageTurnLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PageTurnLayoutParams(getContext(), attrs);
    }

    /**
     * Animates scrolls by posting itself to the view. Each run reads the Scroller's current Y and
     * passes the change since the previous frame to scrollWithBounds when snapBack is set, or to
     * scrollContent otherwise.
     */
    private class PageScroller implements Runnable {
        private boolean running = false;
        private int lastOffset;
        private int targetPos;
        private int startPos;
        private Scroller scroller;
        /**
         * Selects the direct group scroll over the routed one; every call in this class sets it to
         * false.
         */
        private boolean snapBack;

        private PageScroller() {
            scroller = new Scroller(getContext());
        }

        @Override
        public void run() {
            // computeScrollOffset returns false once the animation has finished, which ends the
            // loop.
            boolean finish = !scroller.computeScrollOffset();
            int curr = scroller.getCurrY();
            int deltaY = curr - lastOffset;
            if (finish) {
                stop();
            } else {
                lastOffset = curr;
                if (snapBack) {
                    scrollWithBounds(deltaY, targetPos, false);
                } else {
                    scrollContent(deltaY, targetPos, false);
                }
                // Re-posting schedules the next frame; reset removes any pending post, so a
                // stopped animation does not run again.
                post(this);
            }
        }

        private void stop() {
            reset();
        }

        private void reset() {
            this.running = false;
            this.lastOffset = 0;
            this.snapBack = false;
            PageTurnWebView.this.removeCallbacks(this);
        }

        private void cancelFling() {
            if (running) {
                if (!scroller.isFinished())
                    scroller.forceFinished(true);
                reset();
            }
        }

        private void fling(float velocityX, float velocityY, int targetPos) {
            this.targetPos = targetPos;
            this.snapBack = false;
            startPos = getCurrentPosY();
            removeCallbacks(this);
            lastOffset = 0;
            // A running animation is stopped so the new one starts cleanly from offset 0.
            if (scroller.computeScrollOffset() && !scroller.isFinished()) {
                //正在滑动
                scroller.forceFinished(true);
            }
            // Starts at 0 with an unbounded range, so only per-frame deltas matter and targetPos
            // does the bounding.
            scroller.fling(0, 0, (int) velocityX, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            post(this);
            running = true;
        }

        /**
         * @param durationMills 动画时间
         */
        public void smoothScrollTo(int distance, int durationMills, boolean snapBack, int targetPos) {
            this.targetPos = targetPos;
            this.snapBack = snapBack;
            // Resetting the position makes startPos 0, so delta equals distance; the positive
            // delta moves content down through scrollContent and lowers scrollY by that distance,
            // e.g. from 250 to 200.
            setCurrentPos(0);
            startPos = getCurrentPosY();
            int delta = distance - startPos;
            PageTurnWebView.this.removeCallbacks(this);
            lastOffset = 0;
            if (scroller.computeScrollOffset() && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            scroller.startScroll(0, 0, 0, delta, durationMills);
            post(this);
            running = true;
            PageTurnWebView.this.postInvalidate();
        }
    }

    /**
     * Called from scrollWithBounds when a drag brings the group's scroll offset exactly to the
     * drag limit.
     */
    public interface PageTurnListener {
        void onPageTurn();
    }

    public static class PageTurnLayoutParams extends MarginLayoutParams {

        public PageTurnLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public PageTurnLayoutParams(int width, int height) {
            super(width, height);
        }

        public PageTurnLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public PageTurnLayoutParams(LayoutParams source) {
            super(source);
        }
    }
}
