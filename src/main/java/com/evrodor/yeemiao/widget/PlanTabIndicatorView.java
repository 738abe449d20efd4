/*
 * A tab strip where one tab can cover several consecutive ViewPager pages, built on the material
 * TabIndicatorView. IndicatorFactory maps between pager positions and tab indexes, using the
 * sorted keys of a SparseArray as each tab's first page. While the pager scrolls, onTabScrolled
 * stores the source and target tabs and the offset, and computes where the moving bar goes.
 * drawIndicator reads that shared state to draw either one segment per page of a multi-page tab or
 * a bar moving between tabs. Label colour and scale are animated when the selection changes, and
 * cross-faded while dragging.
 */
package com.evrodor.yeemiao.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;

import com.rey.material.util.ColorUtil;
import com.rey.material.util.ThemeUtil;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;

/**
 * 分组指示器：一个指示器可对应多个页面，重写了指示器的滑动与绘制
 */
public class PlanTabIndicatorView extends TabIndicatorView {

    private static final int COLOR_SELECTED = 0xFF2FD0E6;
    private static final int COLOR_UNSELECTED = 0xFFBFBFBF;
    private static final int GRAY = 0xFFD8D8D8;

    public PlanTabIndicatorView(Context context) {
        super(context);
    }

    public PlanTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 重新初始化指示器视图的像素高度，同时将当前指示器视图的适配器替换掉
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        // Replaces the base adapter with the inner Adapter so bound tabs get the selected or
        // unselected label style.
        mIndicatorHeight = getResources().getDimensionPixelOffset(R.dimen.h4);
        mAdapter = new Adapter();
        setAdapter(mAdapter);
    }

    /**
     * Fields from here on are written by onTabScrolled and updateIndicator(View) and read by
     * drawIndicator, so they describe the last computed indicator state.
     */
    private ValueAnimator valueAnimator;
    private View currentView;
    private int fromTabFirstPostion;
    private int fromTabPages;
    private int fromIndex;
    private int toIndex;
    private int toTabPages;
    private View fromView;
    private View toView;
    private int scorllPostion;
    private float positionOffset;
    /**
     * Last pager scroll state: 0 idle, 1 dragging, 2 settling.
     */
    private int scorllstate = 0;

    /**
     * 重写了滑动时的过程回调,
     *
     * @param postion
     * @param positionOffset
     */
    @Override
    protected void onTabScrolled(int postion, float positionOffset) {
        // postion is a pager page; it is first turned into the index of the tab that owns it.
        int index = ((IndicatorFactory) mFactory).getTabIndexOfViewPagerPostion(postion);
        fromView = mLayoutManager.findViewByPosition(index);
        if (fromView != null) {
            int indicatorOffest = -1;
            int indicatorWidth = -1;
            this.fromIndex = index;
            scorllPostion = postion;
            this.positionOffset = positionOffset;
            fromTabFirstPostion = ((IndicatorFactory) mFactory).getViewPagerPostionOfTabIndex(fromIndex);
            fromTabPages = ((IndicatorFactory) mFactory).countPageOfTab(fromIndex);
            // Width of one page segment: the tab width minus the gaps, divided by the page count.
            // For example, a 300 px tab with 3 pages and a 6 px gap gives (300 - 12) / 3 = 96.
            int width_scroll = fromTabPages > 1 ? (int) (((fromView.getMeasuredWidth() - (fromTabPages - 1) * ThemeUtil.dpToPx(getContext(), GAP_CIRCLE)) / fromTabPages) + 0.5f) : fromView.getMeasuredWidth(); // 可滑动的页面每个页的宽度
            // Left edge of the current page's segment: second page of that tab at left 50 gives 50
            // + 1 * (96 + 6) = 152, plus the gap scaled by the offset unless this is the tab's
            // last page.
            int start = fromTabPages > 1 ? fromView.getLeft() + (postion - fromTabFirstPostion) * (width_scroll + ThemeUtil.dpToPx(getContext(), GAP_CIRCLE)) + ((postion - fromTabFirstPostion + 1 != fromTabPages) ? (int) (ThemeUtil.dpToPx(getContext(), GAP_CIRCLE) * positionOffset) : 0) : fromView.getLeft() + 0;// 每个页面当前滑动的左偏移
            // Only scrolling off a tab's last page moves toward the next tab; the labels
            // cross-fade only while the user drags, not while the pager settles.
            if (postion - fromTabFirstPostion + 1 == fromTabPages) {//当前分组的最后一页，向下一个分组滑动
                toIndex = index + 1;
                toTabPages = ((IndicatorFactory) mFactory).countPageOfTab(toIndex);
                toView = mLayoutManager.findViewByPosition(toIndex);
                if (scorllstate == 1) {
                    updateTextStyleOfUnSelected(fromView, positionOffset);
                    if (toView != null) {
                        updateTextStyleOfSelected(toView, positionOffset);
                    }
                }
            } else {
                toIndex = fromIndex;
                toView = fromView;
                toTabPages = fromTabPages;
            }
            // Target segment width. If the target tab is not laid out, the source width is reused
            // so the bar keeps its size.
            int width_next = toTabPages > 1 ? (toView != null ? (int) (((toView.getMeasuredWidth() - (toTabPages - 1) * ThemeUtil.dpToPx(getContext(), GAP_CIRCLE)) / toTabPages) + 0.5f) : width_scroll) : (toView != null ? toView.getMeasuredWidth() : width_scroll);
            if (toTabPages > 1) {
                float tran_x = (width_scroll + width_next) / 2f;
                // The width blends from source to target. With single-page tabs of 200 and 100 px,
                // start 0 and offset 0.5, the width is 150. The center moves by (200 + 100) / 2 *
                // 0.5 = 75 from 100, so the left is 100 + 75 - 75 = 100; at offset 1 it is 200,
                // the next tab's left.
                indicatorWidth = (int) (width_scroll + (width_next - width_scroll) * positionOffset + 0.5f);
                indicatorOffest = (int) (start + (width_scroll / 2f) + tran_x * positionOffset - indicatorWidth / 2f + 0.5f);
                updateIndicator(indicatorOffest, indicatorWidth);
            } else {
                // With a single-page target that is not laid out, the bar is left where it was.
                if (toView != null) {
                    float tran_x = (width_scroll + width_next) / 2f;
                    indicatorWidth = (int) (width_scroll + (width_next - width_scroll) * positionOffset + 0.5f);
                    indicatorOffest = (int) (start + (width_scroll / 2f) + tran_x * positionOffset - indicatorWidth / 2f + 0.5f);
                    updateIndicator(indicatorOffest, indicatorWidth);
                }
            }
        }
    }


    /**
     * 设置选中指示器,在这里主要改变文字样式的过渡效果
     *
     * @param position 需要选中的指示器位置
     */
    @Override
    public void setCurrentTab(int position) {
        super.setCurrentTab(position);
        // Runs after the base has updated mSelectedPosition; the view is null when that tab is
        // off-screen.
        View view = mLayoutManager.findViewByPosition(mSelectedPosition);
        if (view != currentView) {
            if (currentView != null) {
                // The previous tab snaps straight to the unselected style.
                updateTextStyleOfUnSelected(currentView, 1f);
            }
            currentView = view;
            if (currentView != null) {
                if (valueAnimator == null) {
                    // Created once; the listener reads the currentView field on each tick, so it
                    // always styles the latest selected tab.
                    valueAnimator = ValueAnimator.ofFloat(0, 1f);
                    valueAnimator.setDuration(200);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            updateTextStyleOfSelected(currentView, ((Float) valueAnimator.getAnimatedValue()).floatValue());
                        }
                    });
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.textView.getScaleX() != 1.2f) {
                    // The animation starts at (scaleX - 1) / 0.2, so an unscaled label (1.0)
                    // animates from 0 up to 1 over 200 ms.
                    float factor = (holder.textView.getScaleX() - 1f) / 0.2f;
                    valueAnimator.setFloatValues(factor, 1);
                    valueAnimator.start();
                }
            }
        }
    }

    /**
     * 改变当前滑动页
     *
     * @param position
     */
    @Override
    protected void animateToTab(final int position) {
        final int item = position;
        // Out-of-range tab positions are ignored.
        if (item < 0 || item >= mAdapter.getItemCount()) return;
        if (mTabAnimSelector != null) {
            removeCallbacks(mTabAnimSelector);
        }

        // Posted, replacing any earlier pending run, so the view lookup happens after layout.
        mTabAnimSelector = new Runnable() {
            @Override
            public void run() {
                View view = mLayoutManager.findViewByPosition(position);
                // While the pager is scrolling, onTabScrolled owns the bar position, so it is not
                // overwritten here.
                if (!mScrolling) {
                    updateIndicator(view);
                }
                smoothScrollToPosition(mSelectedPosition);
                mTabAnimSelector = null;
            }
        };
        post(mTabAnimSelector);
    }

    /**
     * 更新本视图的指示器位置
     *
     * @param indicatorOffest 指示器距左边的距离
     * @param indicatorWidth  指示器宽度
     */
    @Override
    protected void updateIndicator(int indicatorOffest, int indicatorWidth) {
        // Only stores the values; drawIndicator draws from them after invalidate.
        mIndicatorOffset = indicatorOffest;
        mIndicatorWidth = indicatorWidth;


        invalidate();
    }

    /**
     * 更新指示器
     *
     * @param anchorView 当前选中View
     */
    @Override
    protected void updateIndicator(View anchorView) {
        int indicatorOffest = -1;
        int indicatorWidth = -1;
        if (mFactory == null) {
            // Without a factory the bar is placed at the right edge with zero width, so nothing is
            // visible.
            indicatorOffest = getWidth();
            indicatorWidth = 0;
            updateIndicator(indicatorOffest, indicatorWidth);
            return;
        } else {
            // Resets source and target to the selected tab with offset 0, so drawIndicator treats
            // it as resting on one tab.
            fromIndex = mSelectedPosition;
            fromTabPages = ((IndicatorFactory) mFactory).countPageOfTab(mSelectedPosition);
            fromTabFirstPostion = ((IndicatorFactory) mFactory).getViewPagerPostionOfTabIndex(mSelectedPosition);
            fromView = anchorView;
            toIndex = mSelectedPosition;
            toTabPages = fromTabPages;
            toView = fromView;
            scorllPostion = 0;
            positionOffset = 0;
            scorllPostion = ((IndicatorFactory) mFactory).getViewPagerCurrentItem();
            if (anchorView != null) {
                updateAnchorTextView(anchorView);

                if (fromTabPages > 1) {
                    int index = scorllPostion;
                    int width_scroll = (int) (((anchorView.getMeasuredWidth() - (fromTabPages - 1) * ThemeUtil.dpToPx(getContext(), GAP_CIRCLE)) / fromTabPages) + 0.5f); // 可滑动的页面每个页的宽度
                    // Places the bar on the current page's segment. With tab left 50, 96 px
                    // segments and a 6 px gap, the tab's second page gives left 152 and width 96.
                    int start = anchorView.getLeft() + (index - fromTabFirstPostion) * (width_scroll + ThemeUtil.dpToPx(getContext(), GAP_CIRCLE));// 当前页面的左偏移
                    updateIndicator(start, width_scroll);
                } else {
                    updateIndicator(anchorView.getLeft(), anchorView.getMeasuredWidth());
                }
                // The tab view must implement Checkable, or this cast throws.
                Checkable checkable = (Checkable) anchorView;
                checkable.setChecked(true);
            }
        }

    }

    /**
     * 更新选中文字样式
     *
     * @param anchorView
     */
    private void updateAnchorTextView(View anchorView) {

        if (anchorView != null) {
            // Only tabs currently laid out are restyled; tabs bound later get their style from
            // Adapter.
            for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
                View view = mLayoutManager.getChildAt(i);

                if (anchorView == view) {
                    updateTextStyleOfSelected(view, 1);
                } else {
                    updateTextStyleOfUnSelected(view, 1);
                }
            }
        }

    }

    /**
     * 设置滑动效果指示
     *
     * @param anchorView 滑动视图
     * @param factor     缩放因子
     */
    private void updateTextStyleOfSelected(View anchorView, float factor) {
        if (anchorView != null) {
            ViewHolder holder = (ViewHolder) anchorView.getTag();
            // factor runs 0 to 1, moving the colour from grey to selected and the scale from 1 to
            // 1.12.
            holder.textView.setTextColor(ColorUtil.getMiddleColor(COLOR_UNSELECTED, COLOR_SELECTED, factor));
            holder.textView.setScaleX(1 + 0.12f * factor);
            holder.textView.setScaleY(1 + 0.12f * factor);
        }
    }

    private void updateTextStyleOfUnSelected(View anchorView, float factor) {
        if (anchorView != null) {
            ViewHolder holder = (ViewHolder) anchorView.getTag();
            // The mirror of the selected style: at factor 1 the label is grey at scale 1.
            holder.textView.setTextColor(ColorUtil.getMiddleColor(COLOR_SELECTED, COLOR_UNSELECTED, factor));
            holder.textView.setScaleX(1.12f - 0.12f * factor);
            holder.textView.setScaleY(1.12f - 0.12f * factor);
        }
    }

    /**
     * 通过滑动的监听实现指示器的动画
     * 滑动状态：0 空闲，1 拖动，2 自动滚动到选中的Item
     */
    @Override
    protected void onTabScrollStateChanged(int state) {
        scorllstate = state;
        // When a drag starts, the running label animation is cancelled so the drag's cross-fade
        // alone sets the label style.
        if (scorllstate == 1) {
            if (valueAnimator != null) {
                valueAnimator.cancel();

            }
        }
        super.onTabScrollStateChanged(state);
    }

    private class Adapter extends TabIndicatorView.Adapter {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Recycled item views keep their old colour and scale, so the style is set again on
            // every bind.
            if (position == mSelectedPosition) {
                updateTextStyleOfSelected(holder.itemView, 1f);
            } else {
                updateTextStyleOfUnSelected(holder.itemView, 1f);
            }
        }
    }

    /**
     * 画指示器
     *
     * @param canvas
     */
    @Override
    protected void drawIndicator(@NonNull Canvas canvas) {
        if (mFactory != null) {
            // Resting or scrolling within one multi-page tab: one segment is drawn per page.
            if (fromIndex == toIndex && fromTabPages > 1 && fromView != null) {
                int width_scroll = fromView.getMeasuredWidth(); // 可滑动的页面每个页的宽度原长度
                int start = fromView.getLeft();
                int y = mIndicatorAtTop ? 0 : getHeight() - mIndicatorHeight;
                int item_width = (int) (((width_scroll - (fromTabPages - 1) * ThemeUtil.dpToPx(getContext(), GAP_CIRCLE)) / fromTabPages) + 0.5f);
                int oldColor = mPaint.getColor();
                for (int i = fromTabFirstPostion; i < fromTabFirstPostion + fromTabPages; i++) {
                    // The current page fades from selected to grey as the offset grows, and the
                    // next page fades in. At offset 0.25 the current page is mostly the selected
                    // colour.
                    if (scorllPostion == i) {
                        mPaint.setColor(ColorUtil.getMiddleColor(COLOR_SELECTED, GRAY, positionOffset));
                    } else if (scorllPostion + 1 == i) {
                        mPaint.setColor(ColorUtil.getMiddleColor(GRAY, COLOR_SELECTED, positionOffset));
                    } else {
                        mPaint.setColor(ColorUtil.getColor(GRAY, 1));
                    }
                    canvas.drawRect(start, y, start + item_width, y + mIndicatorHeight, mPaint);
                    start += item_width + ThemeUtil.dpToPx(getContext(), GAP_CIRCLE);
                }
                // The paint colour is restored so the moving bar keeps the base colour.
                mPaint.setColor(oldColor);
            } else {
                // Between tabs, the source tab's page segments fade out and the target's fade in,
                // then the moving bar is drawn on top.
                drawTabMultiStepIndicator(canvas, fromView, fromTabPages, 1 - positionOffset);

                drawTabMultiStepIndicator(canvas, toView, toTabPages, positionOffset);

                int left = mIndicatorOffset;
                int y = mIndicatorAtTop ? 0 : getHeight() - mIndicatorHeight;
                canvas.drawRect(left, y, left + mIndicatorWidth, y + mIndicatorHeight, mPaint);
            }
        }
    }

    /**
     * Gap between page segments in dp, converted to pixels at each use.
     */
    private static int GAP_CIRCLE = 3;

    private void drawTabMultiStepIndicator(Canvas canvas, View view, int tabPages, float alpha) {
        // Single-page tabs and tabs that are not laid out draw no page segments.
        if (tabPages > 1 && view != null) {
            int width_scroll = view.getMeasuredWidth(); // 可滑动的页面每个页的宽度原长度
            int start = view.getLeft();
            int y = mIndicatorAtTop ? 0 : getHeight() - mIndicatorHeight;
            int item_width = (int) (((width_scroll - (tabPages - 1) * ThemeUtil.dpToPx(getContext(), GAP_CIRCLE)) / tabPages) + 0.5f);
            int oldColor = mPaint.getColor();
            mPaint.setColor(ColorUtil.getColor(GRAY, alpha));
            for (int i = 0; i < tabPages; i++) {
                canvas.drawRect(start, y, start + item_width, y + mIndicatorHeight, mPaint);
                start += item_width + ThemeUtil.dpToPx(getContext(), GAP_CIRCLE);
            }
            mPaint.setColor(oldColor);
        }
    }

    public static class IndicatorFactory extends ViewPagerIndicatorFactory {
        /**
         * Keys are the first pager page of each tab, values are the tab labels; SparseArray keeps
         * keys in ascending order, which the lookups below depend on.
         */
        private SparseArray<String> tabs;

        public IndicatorFactory(ViewPager pager, SparseArray<String> tabs) {
            super(pager);
            this.tabs = tabs;
        }


        @Override
        public int getTabIndicatorCount() {
            if (tabs == null)
                return 0;
            return tabs.size();
        }

        @Override
        public CharSequence getText(int tabIndicatorIndex) {
            return tabs.valueAt(tabIndicatorIndex);
        }

        public int getViewPagerCurrentItem() {
            return mViewPager.getCurrentItem();
        }

        /**
         * 重写onTabIndicatorSelected方法，原TabIndicator中滑动到选中Item是直接调用此返回项，而现在改了此方法中改为postion启示位置
         *
         * @param index 索引
         */
        @Override
        public void onTabIndicatorSelected(int index) {

            // The base receives a pager page, so selecting a tab opens its first page.
            super.onTabIndicatorSelected(getViewPagerPostionOfTabIndex(index));
        }

        @Override
        public int getCurrentTabIndicator() {
            return getTabIndexOfViewPagerPostion(mViewPager.getCurrentItem());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        }

        @Override
        public void onPageSelected(int position) {
            // The base receives a tab index, so a page change selects the tab that owns the page.
            super.onPageSelected(getTabIndexOfViewPagerPostion(position));
        }

        /**
         * 获取一页中第一个Item的位置
         *
         * @param index
         * @return
         */
        private int getViewPagerPostionOfTabIndex(int index) {
            int position = tabs.keyAt(index);
            return position;
        }

        /**
         * Finds the largest key not above position. With keys {0, 2, 5}, page 3 maps to tab 1 and
         * page 6 to tab 2. Pages below the first key, or an empty array, give 0.
         */
        private int getTabIndexOfViewPagerPostion(int position) {
            int index = 0;
            if (tabs != null && tabs.size() > 0) {
                for (int i = tabs.size() - 1; i >= 0; i--) {
                    if (position >= tabs.keyAt(i)) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }

        /**
         * 获取单页中Item共同的个数
         *
         * @param index
         * @return
         */
        public int countPageOfTab(int index) {
            int pageCount = 0;
            // Pages are counted up to the next tab's first page. With keys {0, 2, 5} and 7 pages,
            // tab 1 has 5 - 2 = 3 pages and the last tab has 7 - 5 = 2.
            if (index < tabs.size() - 1) {
                pageCount = tabs.keyAt(index + 1) - tabs.keyAt(index);
            } else if (index < mViewPager.getAdapter().getCount()) {
                pageCount = mViewPager.getAdapter().getCount() - tabs.keyAt(tabs.size() - 1);
            }
            return pageCount;
        }


    }
}
