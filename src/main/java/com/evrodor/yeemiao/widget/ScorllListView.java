/*
 * Wraps a ScrollView around one vertical LinearLayout, so item views are added, removed and
 * indexed on that inner layout. Programmatic scrolls are queued as a Runnable in mScollSelector
 * and posted, letting them run after layout; a pending one is reposted on attach, removed on
 * detach and cleared once it runs. Each layout pass and scroll change calls dispatchScorllEvent,
 * which reports a scroll fraction and a visible item range to the single registered listener.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 描述：可扩展的ListView,把子view渲染到Layout,包含功能有滑动选择，滑动进度监听等
 */
public class ScorllListView extends ScrollView {
    protected LinearLayout mLayout;
    protected OnScorllChangeListener mOnScorllChangeListener;
    /**
     * Holds only the latest requested scroll; a new request replaces this reference, but one
     * already posted still runs.
     */
    protected Runnable mScollSelector;

    public ScorllListView(Context context) {
        this(context, null);
    }

    public ScorllListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScorllListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // The ScrollView's only child; items go through addItemView so they land here.
        addView(mLayout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScollSelector != null) {
            post(mScollSelector);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reporting after layout gives the listener values once items are sized, not only after a
        // scroll.
        dispatchScorllEvent();

    }

    public void removeAllItemViews() {
        mLayout.removeAllViews();
    }

    public void addItemView(View v) {
        mLayout.addView(v, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param v 直接把View增加到LayoutParamer中
     * @param lp layout规则
     */
    public void addItemView(View v, LinearLayout.LayoutParams lp) {
        mLayout.addView(v, lp);
    }

    public void removeItemAt(int index) {
        mLayout.removeViewAt(index);
    }

    public int getItemCount() {
        return mLayout.getChildCount();
    }

    public View getItemViewAt(int index) {
        return mLayout.getChildAt(index);
    }

    public int getLayoutHeight() {
        // Measured height, so it is 0 until the inner layout has been measured.
        return mLayout.getMeasuredHeight();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScollSelector != null) {
            removeCallbacks(mScollSelector);
        }
    }

    /**
     * 按照index选中
     * 
     * @param postion
     */
    public void smoothScrollToPositionFromTop(int postion) {
        int childCount = mLayout.getChildCount();
        // An index at or beyond the item count is ignored and nothing is queued.
        if (postion < childCount) {
            final View view = mLayout.getChildAt(postion);
            if (view != null) {
                mScollSelector = new Runnable() {
                    @Override
                    public void run() {
                        // Read when the runnable runs; e.g. content 1000 tall in a view 400 tall
                        // gives 600, so an item whose top is 800 scrolls to 600 rather than past
                        // the end.
                        int maxScorll = mLayout.getHeight() - getHeight();
                        int potion = view.getTop();
                        if (potion > maxScorll) {// 最大优先，可以根据SmoothScroll的函数调整
                            potion = maxScorll;
                        }
                        smoothScrollTo(0, potion);
                        mScollSelector = null;
                    }
                };
                post(mScollSelector);
            }
        }
    }

    /**
     * 按照索引位置百分比滚动
     * 
     * @param precent 0-1
     */
    public void smoothScrollPercent(float precent) {
        // Unlike the index version this range is read at call time, so calling before layout uses
        // the heights at that moment. Example: range 600 and 0.25 gives 150; the cast drops any
        // fraction.
        int maxScorll = mLayout.getHeight() - getHeight();
        final int potion = (int) (maxScorll * precent);
        mScollSelector = new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, potion);
                mScollSelector = null;
            }
        };
        post(mScollSelector);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScorllEvent();
    }

    private void dispatchScorllEvent() {
        if (mOnScorllChangeListener != null) {
            int maxScorll = mLayout.getHeight() - getHeight();
            // Skipped when the content is no taller than the view, which also avoids dividing by
            // zero; e.g. scrollY 150 over 600 gives 0.25.
            if (maxScorll > 0) {
                float percent = (float) getScrollY() / maxScorll;
                mOnScorllChangeListener.onChangeXPrecent(percent);
            }
            int firstIndex = -1;
            int lastIndex = 0;
            int childCount = mLayout.getChildCount();
            View v = null;
            // Example with item tops 0, 100, 200, 300, 400, scrollY 150 and height 200: items 0
            // and 1 set lastIndex, item 2 becomes firstIndex, item 3 sets lastIndex to 3, item 4
            // is past 350; result is first 2, count 2. An item partly scrolled off the top is
            // never the first.
            for (int i = 0; i < childCount; i++) {
                v = mLayout.getChildAt(i);
                if (v != null) {
                    // firstIndex == -1 stands for "not found yet". Items above the scroll
                    // position fall into the lastIndex branch.
                    if (v.getTop() >= getScrollY() && firstIndex == -1) {
                        firstIndex = i;
                    } else if (v.getTop() <= getScrollY() + getHeight()) {
                        lastIndex = i;
                    }
                }

            }
            // The count is the inclusive span from firstIndex to lastIndex, or 0 when no item matches.
            int visibleCount = firstIndex < 0 ? 0 : Math.max(lastIndex, firstIndex) - firstIndex + 1;
            // firstIndex is reported as 0 when no item starts at or below the scroll position.
            mOnScorllChangeListener.onScroll(this, Math.max(firstIndex, 0), visibleCount, childCount);
        }
    }

    public OnScorllChangeListener getOnScorllChangeListener() {
        return mOnScorllChangeListener;
    }

    public void setOnScorllChangeListener(
            OnScorllChangeListener onScorllChangeListener) {
        mOnScorllChangeListener = onScorllChangeListener;
    }

    /**
     * 滑动回调
     */
    public interface OnScorllChangeListener {

        /**
         * @param firstVisibleItem :第一个进入可视区域的item position
         * @param visibleItemCount ： 可视 item 数量
         * @param totalItemCount: 全部 item數量
         */
        public void onScroll(ScorllListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount);

        /**
         * 滑动百分比回调
         * 
         * @param percent
         */
        public void onChangeXPrecent(float percent);
    }
}
