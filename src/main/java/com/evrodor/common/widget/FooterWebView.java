/*
 * Hosts a WebView and a footer LinearLayout placed just below the container's own height, and
 * reveals the footer by scrolling the container itself between scrollY 0 and scrollDistance.
 * dispatchTouchEvent feeds each event to a GestureDetector before normal dispatch, so the WebView
 * still scrolls itself. Meanwhile onScroll and onFling turn finger movement into scrollContent,
 * which either moves the footer through scrollFooter or hands the movement to the WebView's
 * scrollBy. FooterScroller repeats the same calls frame by frame for flings and animated
 * corrections. Views added with addFooter are tracked with a tag and listener for tap and reveal
 * callbacks, and onFinishInflate must have run before addFooter.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 带页脚的WebView容器，第一个子控件是webView，第二个子控件是存放页脚的LinearLayout，通过指定FooterWebView的layout_height来预留空间。
 * </p>
 * <pre>
 * &lt;com.evrodor.common.widget.FooterWebView
 *     android:layout_width="match_parent"
 *     android:layout_height="400dp"&gt;
 * &lt;/com.evrodor.common.widget.FooterWebView&gt;
 * </pre>
 *
 * <p>
 * 可以通过方法给底部添加视图。
 * </p>
 */
@SuppressWarnings("unused")
public class FooterWebView extends ViewGroup {

    /**
     * 第一个子控件，WebView
     */
    protected WebView webView;

    /**
     * 底部的布局
     */
    protected LinearLayout footerLayout;
    /**
     * One entry per view added through addFooter, in order of addition; onSingleTapUp stops at the
     * first entry whose view contains the tap, and removeFooter drops entries by view identity or
     * by tag.
     */
    private List<FooterEntry> footerEntries = new ArrayList<>();

    /**
     * 上一次的触摸位置
     */
    private PointF lastTouchPoint = new PointF();
    /**
     * Running sum of the yMove values passed to scrollContent; FooterScroller.startScroll resets
     * it to 0 and fling copies it into startY.
     */
    private int currentPosY;
    private GestureDetector gestureDetector;
    private FooterScroller scroller;
    /**
     * The footer's measured height plus its top and bottom margins, set in onMeasure; it is the
     * largest scrollY that scrollFooter allows, and 0 makes scrollContent ignore movement.
     */
    private int scrollDistance;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A running animation is stopped so the new touch takes over from the current
            // position.
            scroller.cancelScroll();
            lastTouchPoint.set(e.getX(), e.getY());
            if (scroller.footerMode && scroller.running) {
                return true;
            }
            // In footer mode startScroll moves by getScrollY(), e.g. 120, and FooterScroller feeds
            // positive deltas summing to 120 into scrollFooter, which lowers scrollY to 0.
            // dispatchTouchEvent ignores the detector's result, so the value returned here does
            // not change dispatch.
            if (webView.canScrollVertically(1) && getScrollY() != 0) {
                //WebView还能向下滚动时，收起已经露出的页脚
                scroller.startScroll(getScrollY(), 250, true);
                return false;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The touch point is refreshed so a following onScroll measures from where the fling
            // ended.
            lastTouchPoint.set(e2.getX(), e2.getY());
            // FooterScroller turns the velocity into per-frame deltas passed to scrollContent with
            // fromFling set; a positive velocityY, finger moving down, gives positive deltas.
            scroller.fling(velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are not used; diffY is measured from lastTouchPoint and is
            // positive when the finger moves down. For example, last y 500 and current y 470 give
            // diffY -30, which scrollContent treats as an upward push that reveals the footer once
            // the WebView is at its end.
            final float curY = e2.getY();
            //计算偏移量
            int diffY = (int) (curY - lastTouchPoint.y);
            //更新触摸位置
            lastTouchPoint.set(e2.getX(), e2.getY());
            scrollContent(diffY, false);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Tracked footer views with a listener are hit-tested in order of addition, and only
            // the first view containing the tap gets onFooterTap.
            for (FooterEntry entry : footerEntries) {
                if (entry.view != null && entry.listener != null) {
                    // 判断落点是否在view内
                    Rect hitRect = new Rect();
                    entry.view.getHitRect(hitRect);
                    // The height is saved because top is shifted next and bottom is rebuilt from
                    // it.
                    int hitHeight = hitRect.height();

                    // This moves the child's rect into this view's coordinates. The footer sits at
                    // its top (getMeasuredHeight() plus its top margin) and is shifted up by
                    // scrollY. For example, with footer top 400, scrollY 120 and child top 10, the
                    // hit top is 290.
                    hitRect.top += footerLayout.getTop() - getScrollY();
                    hitRect.bottom = hitRect.top + hitHeight;
                    if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                        entry.listener.onFooterTap(entry.tag, entry.view);
                        break;
                    }
                }
            }
            return super.onSingleTapUp(event);
        }
    };

    // ================== init ===================
    public FooterWebView(Context context) {
        super(context);
        init();
    }

    public FooterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FooterWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor; the child views are not known yet and are picked up in
     * onFinishInflate.
     */
    private void init() {
        gestureDetector = new GestureDetector(gestureListener);
        scroller = new FooterScroller();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //根据指定的元素来获取webView和底部布局
        webView = (WebView) getChildAt(0);
        footerLayout = (LinearLayout) getChildAt(1);
        //禁止滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The WebView is not registered as a scroll container of its window, which matters when
        // the window resizes for soft input.
        webView.setScrollContainer(false);
    }

    // ================ footer view 控制方法 ==================
    public void addFooter(View view, String tag, FooterItemListener listener) {
        // Footer views default to full width and their own content height.
        addFooter(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                tag, listener);
    }

    public void addFooter(View view, int index, String tag, FooterItemListener listener) {
        addFooter(view, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                tag, listener);
    }

    public void addFooter(View view, LinearLayout.LayoutParams params, String tag, FooterItemListener listener) {
        // Index -1 appends the view after the existing footer children.
        addFooter(view, -1, params, tag, listener);
    }

    public void addFooter(View view, int index, LinearLayout.LayoutParams params, String tag, FooterItemListener listener) {
        // footerLayout is set in onFinishInflate, so this needs inflation to be finished; adding a
        // child requests a new layout, and onMeasure then recomputes scrollDistance.
        footerLayout.addView(view, index, params);
        // The view consumes every touch it gets, so its own click handling does not run. Taps are
        // instead found by the container's gesture detector, which sees each event first in
        // dispatchTouchEvent, and are reported through onSingleTapUp.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Adding the same view twice creates two entries.
        footerEntries.add(new FooterEntry(tag, view, listener));
    }

    public void removeFooter(View view) {
        footerLayout.removeView(view);
        // Every entry holding this exact view instance is dropped, not only the first.
        Iterator<FooterEntry> iterator = footerEntries.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().view == view) {
                iterator.remove();
            }
        }
    }

    public void removeFooter(String tag) {
        // A null tag removes nothing, so views added with a null tag can only be removed by view.
        if (tag != null) {
            Iterator<FooterEntry> iterator = footerEntries.iterator();
            while (iterator.hasNext()) {
                FooterEntry next = iterator.next();
                if (tag.equals(next.tag)) {
                    footerLayout.removeView(next.view);
                    iterator.remove();
                }
            }
        }
    }


    // ==================== layout相关 ===================
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets the container's own size from the specs; the footer and the WebView are measured
        // afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算滑动距离
        if (footerLayout != null) {
            //给footer控件一个无限的空间
            footerLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            //修改后，重新计算
            final MarginLayoutParams lp = (MarginLayoutParams) footerLayout.getLayoutParams();
            final int oldDistance = scrollDistance;
            // Example: footer content 180 with margins 10 and 10 gives scrollDistance 200.
            scrollDistance = footerLayout.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            int scrollY = getScrollY();
            // The footer shrank below the current reveal, so it animates back by the excess:
            // scrollY 200 with a new distance of 150 starts a 50 footer-mode scroll that lowers
            // scrollY to 150.
            if (scrollY > scrollDistance) {
                //保证滑动距离正确
                scroller.startScroll(scrollY - scrollDistance, 200, true);
            } else if (scrollY > 0 && scrollDistance > oldDistance) {
                //底部变高了，调整偏移量
                scroller.startScroll(-(scrollDistance - oldDistance), 200, true);
            }
        }

        //测量控件
        if (webView != null) {
            // Only the WebView is measured against the container size here; the footer already has
            // its size.
            measureFooterChild(webView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureFooterChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // The width spec subtracts horizontal padding and margins; the height spec subtracts
        // vertical padding and only the top margin.
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        final int leftEdge = this.getPaddingLeft();
        final int topEdge = this.getPaddingTop();
        final int rightEdge = this.getPaddingRight();
        final int bottomEdge = this.getPaddingBottom();
        if (webView != null) {
            final MarginLayoutParams lp = (MarginLayoutParams) webView.getLayoutParams();
            //向下移动padding与margin的和
            final int left = leftEdge + lp.leftMargin;
            final int top = topEdge + lp.topMargin;
            //自身宽度减去右侧的padding、margin
            final int right = this.getMeasuredWidth() - rightEdge - lp.rightMargin;
            //向上移动padding、margin的和
            final int bottom = top + this.getMeasuredHeight() - bottomEdge - lp.bottomMargin;
            webView.layout(left, top, right, bottom);
        }

        if (footerLayout != null) {
            final MarginLayoutParams lp = (MarginLayoutParams) footerLayout.getLayoutParams();
            //放在自身高度之下
            final int left = leftEdge + lp.leftMargin;
            // The footer starts at the container's measured height plus its top margin, outside
            // the visible area until scrollY rises; with height 400 and top margin 0 it spans 400
            // to 400 plus the footer height.
            final int top = lp.topMargin + this.getMeasuredHeight();
            final int right = this.getMeasuredWidth() - rightEdge - lp.rightMargin;
            final int bottom = top + footerLayout.getMeasuredHeight();
            footerLayout.layout(left, top, right, bottom);
        }
    }

    // ======================== 滑动控制 ========================
    public int getCurrentPosY() {
        return currentPosY;
    }

    public final void setCurrentPos(int y) {
        currentPosY = y;
    }

    /**
     * Normal ViewGroup dispatch; an IllegalArgumentException raised inside it is printed, and the
     * event is reported as not consumed.
     */
    public boolean superDispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //不消费事件，给予gestureDetector一次处理事件的机会
        this.gestureDetector.onTouchEvent(ev);
        // The detector's return value is ignored, so children, including the WebView, receive
        // every event as usual.
        return superDispatchTouchEvent(ev);
    }

    /**
     * yMove is positive when the finger moves down and negative when it moves up; the branch taken
     * depends on whether the WebView still has content below.
     */
    private void scrollContent(final int yMove, boolean fromFling) {
        //没有偏移时不处理
        if (yMove == 0) {
            return;
        }

        if (scrollDistance == 0) {
            //没有显示footer，不处理滚动
            return;
        }

        setCurrentPos(getCurrentPosY() + yMove);

        if (webView.canScrollVertically(1)) {
            //可以向下滑动
            if (fromFling) {
                //来自惯性滑动
                if (webView.getScrollY() > 0) {
                    try {
                        webView.scrollBy(0, -yMove);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //从移动处过来
                //如果页脚已经画出，则要收回页脚
                if (getScrollY() != 0) {
                    // While the footer is partly out, a drag in either direction moves it, kept
                    // within 0..scrollDistance.
                    scrollFooter(yMove);
                }
            }

        } else {
            //不可以继续向下滑动
            if (yMove < 0) {
                //手指向上移动
                if (getScrollY() >= getVerticalScrollDistance()) {
                    //页脚已经全部出来了
                } else {
                    //应该向上移动页脚
                    scrollFooter(yMove);
                    // Example: with the WebView at its end, a finger moving up 30 gives yMove -30
                    // and raises scrollY by 30, capped at scrollDistance.
                    return;
                }

            } else {
                //手指向下移动
                if (getScrollY() > 0) {
                    //页脚已经露出，先收起页脚
                    scrollFooter(yMove);
                } else {
                    //假滑动，发送给web控件做真正的滑动
                    try {
                        // Footer hidden and finger moving down: the negative dy scrolls the web
                        // content toward its top by the same amount.
                        webView.scrollBy(0, -yMove);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void scrollFooter(int yMove) {
        int scrollY = getScrollY();
        int heightY = getVerticalScrollDistance();

        // Keeps the new scrollY within 0..heightY: scrollY 180, heightY 200 and yMove -50 would
        // target 230, so yMove is cut to -20 and the target becomes 200.
        if (yMove < 0 && scrollY - yMove > heightY) {
            //不超过页脚的高度
            yMove = scrollY - heightY;
        }

        // Example: scrollY 30 and yMove 50 become yMove 30, so the target is 0.
        if (scrollY - yMove < 0) {
            yMove = scrollY;
        }

        if (yMove > 0 && scrollY <= 0) {
            //页脚已经全部收起
            return;
        }

        if (yMove < 0 && scrollY >= heightY) {
            //全部划出来了
            return;
        }
        int y = scrollY - yMove;
        //分发位置信息
        for (FooterEntry entry : footerEntries) {
            if (entry.listener != null) {
                // Each listener learns whether the new offset exceeds a sixth of its view's bottom
                // inside footerLayout, e.g. bottom 120 gives threshold 20, so y 25 reports true.
                // This runs before scrollTo, so getScrollY() still holds the old value during the
                // callback.
                entry.listener.onFooterScroll(entry.tag, entry.view, y > entry.view.getBottom() / 6);
            }
        }

        //滑出或收起页脚
        scrollTo(0, y);
    }

    private int getVerticalScrollDistance() {
        return scrollDistance;
    }

    /**
     * Runnable posted to this view's queue once per frame. Each run advances the Scroller, which
     * starts at 0, and passes the change since lastScrollY to scrollFooter or to
     * scrollContent(delta, true), depending on footerMode.
     */
    private class FooterScroller implements Runnable {
        private Scroller scroller;
        private boolean running = false;
        //记录最后滑动的位置
        private int lastScrollY;
        private int startY;
        private boolean footerMode;

        public FooterScroller() {
            scroller = new Scroller(getContext());
        }

        @Override
        public void run() {
            final Scroller scroller = this.scroller;
            boolean finish;
            // Once the Scroller has nothing left to compute, the state is reset and nothing is
            // reposted.
            if (!scroller.computeScrollOffset()) {
                finish = true;
            } else {
                finish = false;
            }
            int currentY = scroller.getCurrY();
            //平移动的距离
            int delta = currentY - lastScrollY;
            if (finish) {
                stop();
            } else {
                lastScrollY = currentY;
                if (footerMode) {
                    //滚动底部
                    scrollFooter(delta);
                } else {
                    //滚动内容
                    scrollContent(delta, true);
                }
                // Reposting schedules the next frame; reset removes any pending post.
                post(this);
            }
        }

        private void stop() {
            reset();
        }

        //恢复所有状态
        private void reset() {
            running = false;
            lastScrollY = 0;
            footerMode = false;
            removeCallbacks(this);
        }

        private void cancelScroll() {
            // Acts only while an animation is running; otherwise nothing changes.
            if (running) {
                final Scroller scroller = this.scroller;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                //恢复所有状态
                reset();
            }
        }

        //速度滚动
        private void fling(float xMove, float yMove) {
            footerMode = false;
            startY = getCurrentPosY();
            //清除已经存在的动画
            removeCallbacks(this);
            //重置位移
            lastScrollY = 0;
            boolean finish;
            // If a previous animation is still active, it is force-finished before the new fling
            // starts.
            if (!scroller.computeScrollOffset() || scroller.isFinished()) {
                //没有有效的滑动在执行
                finish = true;
            } else {
                finish = false;
            }
            if (!finish) {
                //有有效的滑动，中断
                scroller.forceFinished(true);
            }
            //发起滑动
            scroller.fling(0, 0, (int) xMove, (int) yMove, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            //循环检测
            post(this);
            //标记动画状态
            running = true;
        }

        /**
         * y is the total distance: the reset of currentPosY makes startY 0, so delta equals y. In
         * footer mode a positive y lowers scrollY and a negative y raises it.
         */
        public void startScroll(int y, int duration, boolean footer) {
            footerMode = footer;
            //滑动之前滚动为0
            setCurrentPos(0);
            startY = getCurrentPosY();
            final int delta = y - startY;
            removeCallbacks(this);
            //重置位移
            lastScrollY = 0;
            final Scroller scroller = this.scroller;
            boolean finish;
            if (!scroller.computeScrollOffset() || scroller.isFinished()) {
                //没有在执行动画
                finish = true;
            } else {
                //正在执行动画
                finish = false;
            }
            if (!finish) {
                //停止动画
                scroller.forceFinished(true);
            }

            scroller.startScroll(0, 0, 0, delta, duration);
            post(this);
            running = true;
            //刷新
            postInvalidate();
        }
    }

    /**
     * Margin-capable params, so the casts to MarginLayoutParams during measuring and layout
     * succeed for both children.
     */
    public static class FooterLayoutParams extends MarginLayoutParams {

        public FooterLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public FooterLayoutParams(int width, int height) {
            super(width, height);
        }

        public FooterLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public FooterLayoutParams(LayoutParams source) {
            super(source);
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type are replaced through generateLayoutParams(LayoutParams) when a
        // child is added.
        return p instanceof FooterLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the container in both directions.
        return new FooterLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // The argument's static type is LayoutParams, so the LayoutParams constructor runs even
        // for a MarginLayoutParams, and the margins start at 0 instead of being copied.
        return new FooterLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FooterLayoutParams(getContext(), attrs);
    }

    /**
     * 内容点击事件监听
     */
    public interface FooterItemListener {

        /**
         * 点击了指定的item
         *
         * @param tag     分组
         * @param footer  被点击的footer
         */
        void onFooterTap(String tag, View footer);

        /**
         * footer正在表现/收起
         *
         * @param tag          分组
         * @param footer       被移动的footer
         * @param fullyExpanded 滚动距离是否超过该footer底部位置的六分之一
         */
        void onFooterScroll(String tag, View footer, boolean fullyExpanded);
    }

    /**
     * Links a footer view to the tag and listener passed to addFooter; both the tag and the
     * listener may be null.
     */
    private static class FooterEntry {
        String tag;
        View view;
        FooterItemListener listener;

        FooterEntry(String tag, View view, FooterItemListener listener) {
            this.tag = tag;
            this.view = view;
            this.listener = listener;
        }
    }
}
