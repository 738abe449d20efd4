/*
 * A horizontally scrolling tab strip whose tab views are built by a subclass through addItem, one
 * per entry of mData, and stacked in a single LinearLayout. Setting data calls
 * notifyDataSetChanged, which rebuilds every tab. A tab click or an outside call goes through
 * setCurrentItem, which marks one child selected, reports it to OnSelectedListener and posts a
 * runnable that centers the tab. During measurement the strip computes mMaxTabWidth, and each
 * TabSelector reads it to force its own width.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 顶部指示器容器类，由子类为每一项数据生成对应的视图（可加上文字、图片等）
 *
 * @param <T> 指示器数据类型
 */

public abstract class Indicator<T> extends HorizontalScrollView {

    /**
     * Number of tabs the visible width is split between once the tab count exceeds it; with fewer
     * tabs the width is split by the tab count instead.
     */
    protected int mMaxVisibleItem = 5;
    protected int mMaxTabWidth;
    /**
     * Tab width and height in pixels from the layout attributes; -1 means the attribute was not
     * set.
     */
    private int itemWidth = -1, itemHeight = -1;

    protected List<T> mData = new ArrayList<>();
    /**
     * Index of the selected tab, or -1 for none; notifyDataSetChanged resets it so the same index
     * can be selected again after a rebuild.
     */
    protected int mSelectedTabIndex = -1;
    /**
     * Pending centering scroll; the runnable clears this field when it runs, so a non-null value
     * means a scroll is still queued.
     */
    protected Runnable mTabSelector;

    private final View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every child added by notifyDataSetChanged is a TabSelector, so the cast holds. The
            // index field is never set by this class, so addItem must set it or clicks select the
            // wrong tab.
            TabSelector tabSelector = (TabSelector) view;
            setCurrentItem(tabSelector.index);
        }
    };

    private OnSelectedListener<T> mSelectedListener;

    protected LinearLayout mLayout;

    public void setOnSelectedListener(OnSelectedListener<T> listener) {
        this.mSelectedListener = listener;
    }

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the Indicator styleable is read as the item width and index 1 as the item
        // height, each falling back to -1.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Indicator, defStyle, 0);
        itemWidth = ta.getDimensionPixelSize(0, -1);
        itemHeight = ta.getDimensionPixelSize(1, -1);
        ta.recycle();
        // The content row is WRAP_CONTENT wide so it can grow past the scroll view and scroll.
        // onMeasure turns on fill-viewport so it stretches when the strip has an exact width.
        mLayout = new LinearLayout(context);
        mLayout.setGravity(Gravity.CENTER);
        addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 为容器设置数据集合
     */
    public void setIndicatorData(List<T> data) {
        // The list is kept by reference, so later changes to it show only after another
        // notifyDataSetChanged.
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * 为容器设置数据集合
     *
     * @param data
     */
    public void setIndicatorData(T[] data) {
        // Arrays.asList returns a fixed-size list backed by the array, so writes to the array show
        // up in mData.
        this.mData = Arrays.asList(data);
        notifyDataSetChanged();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        final int count = mLayout.getChildCount();
        // For example, an exact width of 1000 px with no padding gives 200 px per tab for 8 tabs
        // (capped at 5 visible), and 333 px for 3 tabs. With one tab or an UNSPECIFIED width, the
        // cap is -1.
        if (count > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (count > mMaxVisibleItem) {
                mMaxTabWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / mMaxVisibleItem;
            } else {
                mMaxTabWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / count;
            }
        } else {
            mMaxTabWidth = -1;
        }
        // While itemWidth is -1 (attribute unset), any positive cap drops to -1, so TabSelector
        // skips its second measure. With itemWidth set, the cap is the smaller of the two values.
        if (mMaxTabWidth > itemWidth) {
            mMaxTabWidth = itemWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void notifyDataSetChanged() {
        // Rebuilds every tab from scratch and clears the old selection index.
        mLayout.removeAllViews();
        mSelectedTabIndex = -1;
        // Null data leaves the strip empty and skips requestLayout.
        if (mData != null) {
            int len = mData.size();
            for (int k = 0; k < len; k++) {
                T data = mData.get(k);
                TabSelector tabSelector = addItem(k, data, len);
                tabSelector.setOnClickListener(mTabListener);
                // Width 0 with weight 1 splits the row equally among tabs; the height is
                // itemHeight when set, otherwise the full row height.
                mLayout.addView(tabSelector, new LinearLayout.LayoutParams(0, itemHeight == -1 ? LinearLayout.LayoutParams.MATCH_PARENT : itemHeight, 1.0F));
            }
            requestLayout();
        }
    }

    /**
     * 添加数据至容器
     *
     * @param index 数据索引
     * @param data  对应数据
     * @param total 数据总数
     */
    protected abstract TabSelector addItem(int index, T data, int total);

    /**
     * 选中容器中的某一项
     *
     * @param item
     */
    public void setCurrentItem(int item) {
        // Ignores -1 and the already selected index, so the listener does not fire twice for the
        // same tab. An index past the last child matches no child, so every tab is deselected and
        // nothing is reported.
        if (item != -1 && mSelectedTabIndex != item) {
            final int tabCount = mLayout.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                final View child = mLayout.getChildAt(i);
                final boolean isSelected = (i == item);
                child.setSelected(isSelected);
                if (isSelected) {
                    mSelectedTabIndex = item;
                    animateToIndicator(item);
                    if (mSelectedListener != null) {
                        // The index is also used to read mData, so the child order must match the
                        // data order.
                        mSelectedListener.onReselected(item, mData.get(item));
                    }
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-posts a centering scroll that was removed on detach, so a selection made while
        // off-screen still scrolls once attached.
        if (mTabSelector != null) {
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            // Drops the queued scroll so it does not run while the view is detached.
            removeCallbacks(mTabSelector);
        }
    }

    /**
     * Centers the tab: with a 1000 px wide strip, a 200 px tab at left 600 scrolls to 600 - (1000
     * - 200) / 2 = 200. Only the newest request survives because the previous runnable is removed
     * first.
     */
    private void animateToIndicator(final int position) {
        final View tabView = mLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                final int scrollPos =
                        tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        // Posted rather than run at once so the tab's left and width come from a finished layout.
        post(mTabSelector);
    }

    public interface OnSelectedListener<T> {
        /**
         * 选中某一指示器时触发
         *
         * @param index 选中项的索引
         * @param data  选中项指示器内容
         */
        void onReselected(int index, T data);
    }

    public interface OnScorllChangeListener {
        /**
         * 滑动时触发的监听事件
         *
         * @param l 是否顶端
         * @param r 是否底端
         */
        void onChangeX(boolean l, boolean r);

        /**
         * 滑动时返回当前滑动位置
         *
         * @param percent 滑动的百分比值
         */
        void onChangeXPrecent(float percent);
    }

    /**
     * A non-static inner class, so each tab belongs to an Indicator instance and reads its
     * mMaxTabWidth while measuring.
     */
    public class TabSelector extends LinearLayout {
        protected T data;

        protected int index;

        public TabSelector(Context context) {
            super(context);
        }

        public TabSelector(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Re-measure if we went beyond our maximum size.
            if (mMaxTabWidth > 0) {
                // Any positive cap replaces the measured width outright, even when the first pass
                // came out narrower.
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
