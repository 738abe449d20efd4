/*
 * A ViewPager that loops by handing the base class a LoopPagerAdapterWrapper around the caller's
 * adapter and translating positions: callers pass and receive real positions, while the base class
 * works in inner positions through toInnerPosition and toRealPosition. When scrolling settles on
 * the first or last inner position, the pager jumps without animation to the matching real page.
 * Outside page listeners are kept in its own list and fed real positions by one internal listener.
 * It also has a self-reposting auto-advance task, a Scroller swapped in by reflection to fix
 * page-turn duration, and touch handling that keeps an enclosing RecyclerView from stealing
 * horizontal drags.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 无限循环的ViewPager
 */
@SuppressWarnings("unused")
public class LoopViewPager extends ViewPager {
    private static final boolean DEBUG = false;
    /**
     * Stays null if the reflective swap fails, and the base Scroller is then used.
     */
    DurationScroller scroller;
    private LoopPagerAdapterWrapper adapterWrapper;
    /**
     * Iteration works over a snapshot, so listeners added during a callback do not disturb the
     * loop in progress.
     */
    private CopyOnWriteArrayList<OnPageChangeListener> pageChangeListeners = new CopyOnWriteArrayList<>();
    private boolean boundaryCaching = false;
    /**
     * Last positionOffset seen, read on detach to decide whether a page turn was left unfinished.
     */
    private float lastOffset;
    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {
        private float previousScrollOffset = -1;
        // Starts at -1, so the first selection is always forwarded. After that, selecting the same
        // real page again, as when a boundary jump lands on the twin of the current page, is not
        // reported twice.
        private float previousSelected = -1;

        @Override
        public void onPageSelected(int position) {
            int wrapped = adapterWrapper.toRealPosition(position);

            if (previousSelected != wrapped) {
                previousSelected = wrapped;

                for (OnPageChangeListener listener : pageChangeListeners) {
                    listener.onPageSelected(wrapped);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (adapterWrapper == null || adapterWrapper.getCount() < 2) {
                return;
            }
            final int realPosition = adapterWrapper.toRealPosition(position);

            // An offset of 0 on two consecutive callbacks at an end inner position means the pager
            // has come to rest on a boundary page, so it jumps to the real page.
            if (positionOffset == 0
                    && previousScrollOffset == 0
                    && (position == 0 || position == adapterWrapper.getCount() - 1)) {
                setCurrentItem(realPosition, false);
            }

            previousScrollOffset = positionOffset;

            for (OnPageChangeListener listener : pageChangeListeners) {
                // Each listener gets the real position of the frame.
                if(realPosition != adapterWrapper.getRealCount() - 1){
                    listener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                }else {
                    if(positionOffset > 0.5){
                        listener.onPageScrolled(0, 0.f, 0);
                    }else{
                        listener.onPageScrolled(realPosition, 0.f, 0);
                    }
                }
            }
            lastOffset = positionOffset;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Settling is where boundary jumps are made, before listeners hear the new state.
            if(state == SCROLL_STATE_IDLE){
                //检查是否到达边界
                checkBoundary();
            }
            for (OnPageChangeListener listener : pageChangeListeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Steps back one real position with wrap-around: position 0 with count 5 gives 4, and position
     * 3 gives 2.
     */
    public static int previousPosition(int position, int count) {
        position = position - 1;
        return position < 0 ? (position + count) : position % count;
    }

    /**
     * 设置左右边界缓存
     * @param boundaryCaching true，设置缓存
     */
    public void setBoundaryCaching(boolean boundaryCaching){
        // The flag is stored and applied both to the current wrapper and to any wrapper created
        // later by setAdapter.
        this.boundaryCaching = boundaryCaching;
        if(adapterWrapper != null){
            adapterWrapper.setBoundaryCaching(this.boundaryCaching);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each call creates a new wrapper, so previous position mapping is discarded.
        adapterWrapper = new LoopPagerAdapterWrapper(adapter);
        adapterWrapper.setBoundaryCaching(boundaryCaching);
        super.setAdapter(adapterWrapper);
        setCurrentItem(0, false);
        // The limit equals the wrapper's page count, so every page stays alive off-screen.
        setOffscreenPageLimit(adapterWrapper.getCount());
    }

    @Override
    public PagerAdapter getAdapter() {
        // Callers get their own adapter back, not the wrapper, so getAdapter().getCount()
        // elsewhere in this class is the real count.
        return adapterWrapper != null ? adapterWrapper.getRealAdapter() : adapterWrapper;
    }

    @Override
    public int getCurrentItem() {
        return adapterWrapper != null ? adapterWrapper.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Needs an adapter to be set first; the real item is mapped through toInnerPosition.
        super.setCurrentItem(adapterWrapper.toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Re-selecting the current real page is skipped; otherwise the page turn is animated.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Appends to the listener list like addOnPageChangeListener instead of replacing an
        // earlier listener.
        pageChangeListeners.add(listener);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    private void init() {
        // Calling the base method directly keeps the internal listener out of pageChangeListeners.
        super.setOnPageChangeListener(internalPageListener);

        replaceScroller(this, getContext());
    }

    /**
     * 替换ViewPager的Scroller,以便控制滑动速度
     */
    private void replaceScroller(ViewPager pager, Context context) {
        try {
            // ViewPager's private field is replaced by name; if it is absent, the exception is
            // swallowed and the default Scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(context);
            field.set(pager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            //替换失败时保留默认的Scroller
        }
    }

    /**
     * 检测是否到达了边界，执行无缝跳转
     */
    public void checkBoundary() {
        // With fewer than two inner pages there is no boundary to correct.
        if (adapterWrapper == null || adapterWrapper.getCount() < 2) {
            return;
        }

        final int position = super.getCurrentItem();
        final int realPosition = adapterWrapper.toRealPosition(position);

        //到达了原来的两端，重新设置
        if (position == 0 || position == adapterWrapper.getCount() - 1) {
            //跳转到真实位置
            setCurrentItem(realPosition, false);
        }
    }

    /**
     * An inner class, so each startScroll reads the pager's current scrollDurationMillis; the
     * duration passed in is ignored, and motion follows a DecelerateInterpolator with factor 3.2.
     */
    public class DurationScroller extends Scroller {

        public DurationScroller(Context context) {
            super(context, new DecelerateInterpolator(3.2f));
        }

        @Override
        public void startScroll(int x, int y, int dx, int dy, int duration) {
            super.startScroll(x, y, dx, dy, scrollDurationMillis);
        }

        @Override
        public void startScroll(int x, int y, int dx, int dy) {
            super.startScroll(x, y, dx, dy, scrollDurationMillis);
        }
    }

    //自动轮播
    private int intervalMillis = 3500;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            setNextItem(true);
            // Clearing first keeps at most one pending post; the delay is read at each run, so
            // setDuration takes effect from the next page.
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, intervalMillis);
        }
    };

    /**
     * 设置自动播放的间隔时间
     *
     * @param duration 毫秒数
     */
    public void setDuration(int duration) {
        intervalMillis = duration;
    }

    /**
     * 启动自动翻页功能
     */
    public void startAutoScroll() {
        restartAutoScroll();
    }

    /**
     * 重新启动自动翻页功能
     */
    private void restartAutoScroll() {
        // With no adapter nothing is scheduled, and with fewer than two real pages any pending
        // task is only cancelled.
        if (getAdapter() == null) {
            return;
        }
        removeCallbacks(autoScrollTask);
        if (getAdapter().getCount() < 2) {
            return;
        }
        postDelayed(autoScrollTask, intervalMillis);
    }

    /**
     * 停止自动翻页功能
     */
    public void stopAutoScroll() {
        removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
        //滑动没有停在整页时跳转到下一个
        if (getAdapter() != null && getAdapter().getCount() > 0 && lastOffset > 0) {
            setNextItem(false);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching restarts auto-advance whenever there are at least two real pages, even if
        // startAutoScroll was never called.
        if (autoScrollTask != null) {
            restartAutoScroll();
        }
    }

    /**
     * 到下一张
     */
    private void setNextItem(boolean smooth) {
        // The next real index is passed to setCurrentItem, which maps it through toInnerPosition;
        // it is replaced by 0 only when it exceeds the real count.
        final int nextItem = getCurrentItem() + 1;
        setCurrentItem(nextItem > getAdapter().getCount() ? 0 : nextItem, smooth);
    }

    //重新支持嵌套

    private float downX, downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With at most one real page, the parent-intercept and auto-advance handling is skipped.
        if (getAdapter() != null && getAdapter().getCount() <= 1) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 记录开始按下时候的坐标
                downX = ev.getX();
                downY = ev.getY();
                // 停止滚动
                stopAutoScroll();
                // 请求父类不要拦截该事件
                requestParentDisallow(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling gives interception back to the RecyclerView and resumes
                // auto-advance.
                requestParentDisallow(false);
                restartAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // 计算移动的距离
                float disX = Math.abs(moveX) - Math.abs(downX);
                float disY = Math.abs(moveY) - Math.abs(downY);

                // 判断是否是左右滑动
                if (Math.abs(disX) > Math.abs(disY)) {
                    // 请求父类不要拦截该事件
                    requestParentDisallow(true);
                } else {
                    // 允许父类拦截该事件
                    requestParentDisallow(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void requestParentDisallow(boolean flag) {
        // Walks up the parents and sends the request only to the first RecyclerView found; without
        // one, nothing is requested.
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                parent.requestDisallowInterceptTouchEvent(flag);
                break;
            }
            parent = parent.getParent();
        }
    }

    //切换速度

    private int scrollDurationMillis = 1200;

    /**
     * 设置翻页滚动的时长
     *
     * @param durationMillis 毫秒数
     */
    public void setScrollDuration(int durationMillis) {
        // Read by DurationScroller on each page turn, so it applies from the next turn on.
        this.scrollDurationMillis = durationMillis;
    }
}
