/*
 * Hosts a preview web view that fills this group's own height, with an optional hint view and a
 * footer of registered item views laid out just below it, and reveals them by scrolling the whole
 * group vertically. Every touch first passes through a gesture detector, which turns drags and
 * flings into vertical deltas. Those deltas either scroll the web view or move the group, clamped
 * between zero and the footer height, plus the hint height while preview content is shown. A
 * Scroller-driven runnable replays flings and animated snaps frame by frame, and each group move
 * tells every item callback whether it has passed a sixth of the item's bottom. The expand button
 * leaves preview mode and trades the group's scroll for web view scroll.
 */
package com.evrodor.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.RequiresApi;

import com.evrodor.module.base.widget.jsbridge.MPreviewContentWebView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上面一个预览的webview，下面可以添加多条区域显示的模式view
 *
 */
public class FooterHasPreviewContentWebView extends ViewGroup {
    /**
     * Child 0 of the inflated layout; its content scrolls inside it, while the group's own scroll
     * reveals what lies below it.
     */
    protected MPreviewContentWebView previewWebView;
    //--------------footer标签------------------
    protected View expandButton;
    /**
     * Child 1; addItem stacks item views in it, and its measured height plus vertical margins
     * becomes contentHeight.
     */
    protected LinearLayout footerContainer;

    /**
     * Running sum of the deltas that scrollContent receives; smoothScrollTo resets it to 0 so its
     * animation starts from there.
     */
    private int currentPos;
    /**
     * 手势
     */
    private GestureDetector gestureDetector;
    /**
     * Shared with the gesture listener so that a new touch can stop a fling or snap that is still
     * running.
     */
    private FlingScroller scrollRunner;
    /**
     * 整个footer的默认高度
     */
    private int contentHeight;
    //展开提示区域
    protected View hintView;
    //上一次触摸点的位置
    private PointF lastPoint = new PointF();
    /**
     * Kept in insertion order; keys may repeat, and removeItem drops every entry with the matching
     * key.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * Hint height including its vertical margins, or 0 while the hint is GONE; it joins the scroll
     * range only while preview content is shown.
     */
    private int hintHeight;
    private ExpandClickListener listener;

    public FooterHasPreviewContentWebView(Context context) {
        super(context);
        init();
    }

    public FooterHasPreviewContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterHasPreviewContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public FooterHasPreviewContentWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化数据的一些数值
     */
    private void init() {
        // gestureListener is already set here because field initialisers run before any
        // constructor body; the listener reads scrollRunner only when events arrive, after this
        // method has run.
        this.gestureDetector = new GestureDetector(gestureListener);
        this.scrollRunner = new FlingScroller();
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch cancels any running animation and restarts delta tracking at the down
            // point, so the first onScroll measures from here.
            scrollRunner.stopIfRunning();
            lastPoint.set(e.getX(), e.getY());

            if (scrollRunner.directScroll && scrollRunner.running) {
                return true;
            }
            // When the web view can still scroll down within its preview limit but part of the
            // footer shows, the footer snaps back: with scrollY 120 the snap yields positive
            // per-frame deltas totalling 120, and moveContent subtracts them until scrollY is 0.
            if (previewWebView.canScrollVertically(1) && getScrollY() != 0 && previewWebView.isWithinPreviewLimit()) {
                scrollRunner.smoothScrollTo(getScrollY(), 250, true);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastPoint.set(e2.getX(), e2.getY());
            scrollRunner.fling(velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses the distance since the previous event instead of distanceY, so dy has the sign
            // of the finger movement: dragging up gives a negative dy.
            float dy = e2.getY() - lastPoint.y;
            lastPoint.set(e2.getX(), e2.getY());
            scrollContent((int) dy, false);
            return true;
        }

        /**
         * 点击footer选项
         *
         * @param e 单个事件点击
         * @return boolean
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only the first item whose shifted rect contains the tap gets onItemClick; items
            // lacking a view or a callback are skipped.
            for (Item item : items) {
                if (null == item.view || null == item.callback) {
                    continue;
                }
                Rect hitRect = new Rect();
                item.view.getHitRect(hitRect);
                int height = hitRect.height();
                // Item hit rects are relative to footerContainer, but touch coordinates are
                // relative to this view; the footer starts at its top (below the hint and its top
                // margin) and is pulled up by getScrollY(), so shift the rect by that amount
                // before testing.
                hitRect.top += footerContainer.getTop() - getScrollY();
                hitRect.bottom = hitRect.top + height;
                if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                    item.callback.onItemClick(item.key, item.view);
                    break;
                }
            }
            return super.onSingleTapUp(e);
        }

    };

    /**
     * Scroller positions always start at 0, so each frame applies only the change since the
     * previous frame; in directScroll mode that change goes straight to moveContent, otherwise it
     * takes the drag path through scrollContent.
     */
    private class FlingScroller implements Runnable {

        //scroller
        private Scroller scroller;
        private int lastOffset, startY;
        private boolean directScroll;
        private boolean running;

        FlingScroller() {
            running = false;
            scroller = new Scroller(getContext());
        }

        @Override
        public void run() {
            // Example: positions 14 and then 30 give deltas 14 and 16; once computeScrollOffset
            // reports no more motion, the runnable stops instead of reposting itself.
            boolean isFinished = !scroller.computeScrollOffset();
            int currOffset = scroller.getCurrY();
            int diff = currOffset - lastOffset;
            if (!isFinished) {
                lastOffset = currOffset;
                if (directScroll) {
                    moveContent(diff);
                } else {
                    scrollContent(diff, true);
                }
                post(this);
            } else {
                stop();
            }
        }

        private void stop() {
            reset();
        }

        private void reset() {
            running = false;
            lastOffset = 0;
            directScroll = false;
            // Removing the posted runnable keeps a queued frame from running after the reset.
            removeCallbacks(this);
        }

        /**
         * Acts only while running; forceFinished halts the Scroller so that a later
         * computeScrollOffset cannot resume the old motion.
         */
        private void stopIfRunning() {
            if (running) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                reset();
            }
        }

        private void fling(float velocityX, float velocityY) {
            directScroll = false;
            startY = getCurrentPosY();
            removeCallbacks(this);
            lastOffset = 0;
            boolean scrollerFinished = !scroller.computeScrollOffset() || scroller.isFinished();
            if (!scrollerFinished) {
                scroller.forceFinished(true);
            }
            // Starts at 0 with unbounded limits, so the clamping of each delta in scrollContent
            // and moveContent sets the real bounds.
            scroller.fling(0, 0, (int) velocityX, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            post(this);
            running = true;
        }

        /**
         * currentPos is reset first, so startY is 0 and the animation covers exactly fy pixels: a
         * positive fy moves the group back toward scrollY 0, and a negative fy reveals more
         * footer; bypassLIst selects directScroll.
         */
        public void smoothScrollTo(int fy, int duration, boolean bypassLIst) {
            directScroll = bypassLIst;
            setCurrentPos(0);
            startY = getCurrentPosY();
            int dy = fy - startY;
            removeCallbacks(this);
            lastOffset = 0;
            boolean isFinished = !scroller.computeScrollOffset() || scroller.isFinished();
            if (!isFinished) {
                scroller.forceFinished(true);
            }
            scroller.startScroll(0, 0, 0, dy, duration);
            post(this);
            running = true;
            postInvalidate();
        }

    }

    /**
     * 绑定数据源
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the layout must declare the web view, the footer
        // container and the hint view in that order.
        previewWebView = (MPreviewContentWebView) getChildAt(0);
        footerContainer = (LinearLayout) getChildAt(1);
        hintView = getChildAt(2);
        // setupViews attaches a click listener to this view without a null check, so the inflated
        // tree must contain that id.
        expandButton = this.findViewById(R.id.o3);
        setupViews();
    }

    private void setupViews() {
        if (null != previewWebView) {
            previewWebView.setVerticalScrollBarEnabled(false);
            previewWebView.setVerticalScrollBarEnabled(false);
            previewWebView.setScrollContainer(false);
            //超过屏幕的一半高度才可以滑动
            previewWebView.setCanScrollHeightVertically(getScreenHeightFraction(0.5F));
            previewWebView.setShowPreviewContent(true);
            previewWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    //预览控制
                    if (previewWebView.getScrollRange() <= getScreenHeightFraction(0.5F)) {
                        hintView.setVisibility(GONE);
                        previewWebView.setShowPreviewContent(false);
                    } else {
                        hintView.setVisibility(VISIBLE);
                        previewWebView.setShowPreviewContent(true);
                    }
                }
            });
            if (null != hintView) {
                // Matches the hint to the current preview flag before any page has finished
                // loading.
                hintView.setVisibility(previewWebView.isShowPreviewContent() ? VISIBLE : GONE);
            }
            expandButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintView.setVisibility(GONE);
                    // Moves the group down by as much as the web view can still scroll, and
                    // scrolls the web view down by the same amount. Example: scrollY 300 and gap
                    // 200 give distance 200, so the web view scrolls 200 further and the group's
                    // scrollY drops to 100.
                    int gap = previewWebView.getScrollRange() - previewWebView.getScrollY();
                    int distance = Math.min(getScrollY(), gap);
                    previewWebView.setShowPreviewContent(false);
                    previewWebView.scrollBy(0, distance);
                    scrollBy(0, -distance);
                    if (null != listener) {
                        listener.onExpandViewClick(v);
                    }
                }
            });
        }
    }

    /**
     * 获取屏幕高度的某一部分高度
     *
     * @param factor 因素
     * @return 高度
     */
    private int getScreenHeightFraction(float factor) {
        // Uses the full height of the hosting Activity's default display, e.g. 1920 * 0.5 = 960;
        // any other Context yields 0.
        DisplayMetrics metrics = new DisplayMetrics();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return (int) ((float) metrics.heightPixels * factor);
        }
        return 0;
    }

    /**
     * 给footer的item添加对应的模块
     *
     * @param view     要添加模块
     * @param key      标记
     * @param callback 回调函数
     */
    public void addItem(View view, String key, ItemScrollCallback callback) {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addItem(view, new LinearLayout.LayoutParams(-1, -2), key, callback);
    }

    /**
     * 添加item
     *
     * @param view     视图
     * @param position 位置
     * @param key      标识
     * @param callback 回调
     */
    public void addItem(View view, int position, String key, ItemScrollCallback callback) {
        addItem(view, position, new LinearLayout.LayoutParams(-1, -2), key, callback);
    }

    /**
     * 添加对应的模块
     *
     * @param view        view
     * @param params      布局参数
     * @param key         标识
     * @param callback    回调
     */
    public void addItem(View view, LinearLayout.LayoutParams params, String key, ItemScrollCallback callback) {
        // LinearLayout appends the view when the position is -1.
        addItem(view, -1, params, key, callback);
    }

    public void addItem(View view, int position, LinearLayout.LayoutParams params, String key, ItemScrollCallback callback) {
        footerContainer.addView(view, position, params);
        // The listener consumes every event on the item view itself, but dispatchTouchEvent has
        // already fed the event to the gesture detector, so taps still reach onSingleTapUp's hit
        // test.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /**
                 * 阻塞事件向下传播，避免在footer中出现滚动。
                 */
                return true;
            }
        });
        items.add(new Item(key, view, callback));
    }

    /**
     * 删除对应的控件
     */
    public void removeContentView(View child) {
        // Detaches only the view; its Item entry stays in items, whereas removeItem removes both.
        footerContainer.removeView(child);
    }

    /**
     * A null key removes nothing; the iterator lets the list shrink during the loop while every
     * match is removed.
     */
    public void removeItem(String key) {
        if (null != key) {
            Iterator<Item> itemIterator = items.iterator();
            while (itemIterator.hasNext()) {
                Item next = itemIterator.next();
                if (key.equals(next.key)) {
                    removeContentView(next.view);
                    itemIterator.remove();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this group's own size from the specs first; the children are measured afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != footerContainer) {
            // An unlimited height lets contentHeight reflect the footer's full content however
            // tall it is, plus its margins.
            footerContainer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) footerContainer.getLayoutParams();
            int old = contentHeight;
            contentHeight = footerContainer.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            int scrollY = getScrollY();
            // Keeps the revealed part within the new height: scrollY 500 with contentHeight now
            // 400 snaps back 100 px; if the footer grows from 300 to 350 while partly shown, a -50
            // snap reveals 50 more, still clamped by moveContent.
            if (scrollY > contentHeight) {
                //将视图平滑回滚到contentHeight位置
                scrollRunner.smoothScrollTo(scrollY - contentHeight, 200, true);
            } else if (scrollY > 0) {
                if (contentHeight > old) {
                    scrollRunner.smoothScrollTo(-(contentHeight - old), 200, true);
                }
            }
        }
        if (null != hintView && hintView.getVisibility() != GONE) {
            hintView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) hintView.getLayoutParams();
            hintHeight = hintView.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        } else {
            hintHeight = 0;
        }
        if (null != previewWebView) {
            // The web view is measured against this group's spec, less the padding and its
            // margins.
            measureView(previewWebView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 默认测量和支持边距的视图
     */
    private void measureView(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.MarginLayoutParams childLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Horizontal space deducts the padding and both side margins; vertical space deducts the
        // padding and the top margin only.
        child.measure(getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + childLayoutParams.leftMargin
                + childLayoutParams.rightMargin, childLayoutParams.width), getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + childLayoutParams.topMargin, childLayoutParams.height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are ignored; placement comes entirely from the measured sizes.
        layoutChildren();
    }

    /**
     * layout所有的子view
     */
    private void layoutChildren() {
        // The web view fills the group's visible height, while the hint and footer are placed
        // below getMeasuredHeight(), outside the visible area, so they appear only as scrollY
        // grows.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingLeftForRight = getPaddingLeft();
        int paddingTopForBottom = getPaddingTop();
        if (null != previewWebView) {
            MarginLayoutParams params = (MarginLayoutParams) previewWebView.getLayoutParams();
            int left = paddingLeft + params.leftMargin;
            int top = paddingTop + params.topMargin;
            int right = getMeasuredWidth()
                    - params.rightMargin - paddingLeftForRight;
            int bottom = getMeasuredHeight() + top - params.bottomMargin - paddingTopForBottom;
            previewWebView.layout(left, top, right, bottom);
        }
        if (null != hintView && hintView.getVisibility() != GONE) {
            MarginLayoutParams params = (MarginLayoutParams) hintView.getLayoutParams();
            int left = paddingLeft + params.leftMargin;
            // Example: with a measured height of 1600 and a top margin of 10, the hint begins at
            // 1610.
            int top = getMeasuredHeight() + params.topMargin;
            int right = getMeasuredWidth()
                    - params.rightMargin - paddingLeftForRight;
            int bottom = hintView.getMeasuredHeight() + top;
            hintView.layout(left, top, right, bottom);
        } else {
            // With no hint, the footer sits directly under the visible area.
            hintHeight = 0;
        }
        if (null != footerContainer) {
            MarginLayoutParams params = (MarginLayoutParams) footerContainer.getLayoutParams();
            int left = paddingLeft + params.leftMargin;
            // The footer starts after the hint's full height including its margins, e.g. 1600 + 8
            // + 60 = 1668.
            int top = getMeasuredHeight() + params.topMargin + hintHeight;
            int right = getMeasuredWidth()
                    - params.rightMargin - paddingLeftForRight;
            int bottom = footerContainer.getMeasuredHeight() + top;
            footerContainer.layout(left, top, right, bottom);
        }
    }


    public int getCurrentPosY() {
        return this.currentPos;
    }

    public final void setCurrentPos(int pos) {
        this.currentPos = pos;
    }

    /**
     * An IllegalArgumentException from normal dispatch is logged, and the event is reported as
     * unhandled.
     */
    public boolean dispatchTouchSafely(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the children do, and its result is ignored, so the
        // web view and footer items still receive the events normally.
        gestureDetector.onTouchEvent(event);
        return dispatchTouchSafely(event);
    }

    /**
     * 滚动内容
     */
    private void scrollContent(int dy, boolean fromFling) {
        // Zero deltas and an empty scroll range change nothing, not even currentPos.
        if (dy == 0) {
            return;
        }
        if (getVerticalScrollDistance() == 0) {
            return;
        }
        this.setCurrentPos(getCurrentPosY() + dy);
        // While the web view can still scroll down inside its preview limit, a fling only scrolls
        // the web view back up, and only while it is scrolled; a drag only moves the group, and
        // only while part of the footer shows.
        if (previewWebView.canScrollVertically(1) && previewWebView.isWithinPreviewLimit()) {
            if (fromFling) {
                if (previewWebView.getScrollY() > 0) {
                    previewWebView.scrollBy(0, -dy);
                }
            } else {
                if (getScrollY() != 0) {
                    moveContent(dy);
                }
            }
        } else {
            // Otherwise, finger-up deltas reveal the footer up to the full range; finger-down
            // deltas first hide the footer, and once scrollY is 0 they scroll the web view's
            // content back up.
            if (dy < 0) {
                if (getScrollY() < getVerticalScrollDistance()) {
                    //向下移动的时候contentView向上移动，增加getScrollY的值
                    moveContent(dy);
                }
            } else {
                if (getScrollY() > 0) {
                    moveContent(dy);
                } else {
                    previewWebView.scrollBy(0, -dy);
                }
            }
        }
    }

    /**
     * 移动整个控件
     *
     * @param dy 垂直方向
     */
    private void moveContent(int dy) {
        // dy follows the finger, so the new scrollY is scrollY - dy, clamped to 0..distance.
        // Example: scrollY 100, distance 150 and dy -80 would give 180, so dy becomes -50 and
        // scrollY ends at 150; scrollY 20 with dy 30 becomes dy 20, ending at 0.
        int scrollY = getScrollY();
        int distance = getVerticalScrollDistance();
        if (dy < 0) {
            if ((scrollY - dy) > distance) {
                // 移动距离大于剩余的可移动的距离，控制当前移动距离
                dy = scrollY - distance;
            }
        }
        if ((scrollY - dy) < 0) {
            dy = scrollY;
        }
        // Already at the edge in the direction of travel: nothing moves and no callback fires.
        if ((dy > 0 && scrollY <= 0) || (dy < 0 && scrollY >= distance)) {
            return;
        }
        scrollY -= dy;
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item.callback != null) {
                // isIcon turns true once scrollY passes a sixth of the item's bottom within the
                // footer, e.g. a bottom of 240 gives a 40 px threshold.
                item.callback.onItemScroll(item.key, item.view, scrollY > (item.view.getBottom() / 6));
            }
        }
        scrollTo(0, scrollY);
    }

    /**
     * item可以滑动的距离
     *
     * @return int
     */
    private int getVerticalScrollDistance() {
        // The reachable scroll range, which moveContent clamps to and scrollContent checks for
        // zero.
        return previewWebView.isShowPreviewContent() ? contentHeight + hintHeight : contentHeight;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Accepting only FooterLayoutParams makes the framework convert other params through
        // generateLayoutParams, which the MarginLayoutParams casts during measuring and layout
        // depend on.
        return p instanceof FooterLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get MATCH_PARENT in both directions.
        return new FooterLayoutParams(-1, -1);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new FooterLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FooterLayoutParams(getContext(), attrs);
    }

    /**
     * Param参数
     */
    public static class FooterLayoutParams extends ViewGroup.MarginLayoutParams {

        public FooterLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public FooterLayoutParams(int width, int height) {
            super(width, height);
        }

        public FooterLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public FooterLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }

    /**
     * item控件 类
     */
    private static class Item {
        String key;
        View view;
        ItemScrollCallback callback;

        Item(String key, View view, ItemScrollCallback callback) {
            this.key = key;
            this.view = view;
            this.callback = callback;
        }
    }

    /**
     * item滑动 接口类
     */
    public interface ItemScrollCallback {
        /**
         * item文件滑动
         *
         * @param key    标签
         * @param view   控件
         * @param isIcon 是否是图标
         */
        void onItemScroll(String key, View view, boolean isIcon);

        /**
         * item文件点击
         *
         * @param key  标签
         * @param view 控件
         */
        void onItemClick(String key, View view);
    }
    /**
     * 添加外部Listener
     * @param listener listener
     */
    public void setOnFooterHasPreviewContentWebViewListener(ExpandClickListener listener){
        // Called after the expand button has done its own scrolling.
        this.listener = listener;
    }

    /**
     * 点击展开更多事件监听器
     */
    public interface ExpandClickListener{
        /**
         * 点击展开控件
         * @param v View
         */
        void onExpandViewClick(View v);
    }

}
