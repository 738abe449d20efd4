/*
 * Draws a tab indicator where each tab stands for a group of consecutive pager pages. The keys of
 * the PlanPagerAdapter's titles are the first page of each group. Scroll callbacks update shared
 * fields: the selected and target group, their sizes, the current page and the offset. Each
 * callback hands a left edge and width to k, and the canvas override reads those fields. Under a
 * multi-page tab it draws one segment per page; while crossing into another group it draws a
 * moving bar over faded segments. Tab labels get a blended color and a scale by a fraction, taken
 * from the drag offset or from a reused animator.
 */
package com.evrodor.module.vaccine.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.yeemiao.R;

/**
 * The casts of aE below require the pager adapter to be a PlanPagerAdapter.
 */
public class PlanTabIndicatorView extends TabIndicatorView {

    /**
     * Gap in pixels between the per-page segments of one group, set to 2dp in the init override.
     */
    private int itemSpacing;
    /**
     * Last state passed to q; crossing a group boundary recolors tab labels only while this is
     * dragging.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private int selectedGroup;
    private View selectedGroupView;
    private int selectedGroupSize;
    /**
     * First page index of the selected group, that is, its key in the titles array.
     */
    private int selectedGroupStart;

    private int targetGroup;
    private View targetGroupView;
    private int targetGroupSize;

    /**
     * Page and fraction from the last scroll callback; the drawing code uses them to blend segment
     * colors.
     */
    private int scrollPosition;
    private float positionOffset;
    /**
     * Starts at -1 so the first call to setCurrentTab always reports an event.
     */
    private int lastTab = -1;

    private ValueAnimator scaleAnimator;

    private View selectedTabView;

    private int unselectedTextColor;
    private int selectedTextColor;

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
     * After the base setup, sets aq (used as bar thickness and corner radius when drawing),
     * installs the group-aware tab adapter, and loads the two label colors used for blending.
     */
    @Override
    protected void a(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.a(context, attrs, defStyleAttr, defStyleRes);
        //取出默认大小
        aq = getResources().getDimensionPixelOffset(R.dimen.h4);
        //设置适配器
        aD = new PlanTabAdapter();
        setAdapter(aD);
        unselectedTextColor = getResources().getColor(R.color.theme_text_descr_color);
        selectedTextColor = getResources().getColor(R.color.theme_color);
        itemSpacing = com.rey.material.util.ThemeUtil.dpToPx(getContext(), 2);
    }

    @Override
    protected void a(int position, float offset) {
        // Maps the page to its tab; if that tab has no view, every field keeps its old value and
        // the indicator does not move.
        int newGroup = ((PlanPagerAdapter) aE).findGroupIndex(position);
        selectedGroupView = aC.c(newGroup);
        if (selectedGroupView == null) {
            return;
        }
        int newTargetGroupWidth;
        int indicatorTenAxis;
        int newSelectedGroupWidth;
        selectedGroup = newGroup;
        scrollPosition = position;
        positionOffset = offset;

        selectedGroupStart = ((PlanPagerAdapter) aE).getKeyForIndex(selectedGroup);
        selectedGroupSize = ((PlanPagerAdapter) aE).getGroupSize(selectedGroup);

        //计算选中项的起始位置
        //计算选中项之间的宽度和距离左侧的距离
        if (selectedGroupSize > 1) {
            // Segment width is the tab width minus the gaps, split evenly; the division is done on
            // ints, so a 200px tab of 3 pages with 2px gaps gives 196/3 = 65, and the +0.5f still
            // casts to 65.
            newSelectedGroupWidth = (int) ((selectedGroupView.getMeasuredWidth() - itemSpacing * (selectedGroupSize - 1)) / selectedGroupSize + 0.5f);
            // Left edge of the current page's segment: with left 100 and page 4 in a group
            // starting at 3, it is 100 + 1 * (65 + 2) = 167.
            indicatorTenAxis = selectedGroupView.getLeft() + (position - selectedGroupStart) * (newSelectedGroupWidth + itemSpacing);
            // Inside a group the bar also slides across the gap, so together with the center shift
            // below it moves a full segment plus gap per page.
            if (position - selectedGroupStart + 1 != selectedGroupSize) {
                indicatorTenAxis += (int) (itemSpacing * offset);
            }
        } else {
            newSelectedGroupWidth = selectedGroupView.getMeasuredWidth();
            indicatorTenAxis = selectedGroupView.getLeft();
        }

        // On the last page of a group the bar heads for the next tab. While dragging, the two
        // labels are cross-faded by the same offset.
        if (position - selectedGroupStart + 1 == selectedGroupSize) {
            targetGroup = newGroup + 1;
            targetGroupSize = ((PlanPagerAdapter) aE).getGroupSize(targetGroup);
            targetGroupView = aC.c(targetGroup);

            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                animateTabToUnselected(selectedGroupView, offset);
                if(targetGroupView != null){
                    animateTabToSelected(targetGroupView, offset);
                }
            }
        } else {
            targetGroup = selectedGroup;
            targetGroupView = selectedGroupView;
            targetGroupSize = selectedGroupSize;
        }
        // Center interpolation: start at the selected segment's center and add the mean of both
        // widths times offset. The width is also blended, so at offset 0.5 with widths 65 and 100
        // it is 83.
        if (targetGroupSize > 1) {
            if (targetGroupView != null) {
                newTargetGroupWidth = (int) ((targetGroupView.getMeasuredWidth() - itemSpacing * (targetGroupSize - 1)) / targetGroupSize + 0.5f);
            } else {
                // With no view for the target group, its segment width falls back to the selected
                // one so the bar keeps its size.
                newTargetGroupWidth = newSelectedGroupWidth;
            }
            int newIndicatorWidth = (int) (newSelectedGroupWidth + (newTargetGroupWidth - newSelectedGroupWidth) * offset + 0.5f);
            int newIndicatorTenAxis = (int) ((newSelectedGroupWidth / 2f + indicatorTenAxis) + (newSelectedGroupWidth + newTargetGroupWidth) / 2f * offset - newIndicatorWidth / 2f + 0.5f);
            k(newIndicatorTenAxis, newIndicatorWidth);
        } else if (targetGroupView != null) {
            newTargetGroupWidth = targetGroupView.getMeasuredWidth();
            int newIndicatorWidth = (int) (newSelectedGroupWidth + (newTargetGroupWidth - newSelectedGroupWidth) * offset + 0.5f);
            int newIndicatorTenAxis = (int) ((newSelectedGroupWidth / 2f + indicatorTenAxis) + (newSelectedGroupWidth + newTargetGroupWidth) / 2f * offset - newIndicatorWidth / 2f + 0.5f);
            k(newIndicatorTenAxis, newIndicatorWidth);
        }
    }

    @Override
    public void setCurrentTab(int tab) {
        super.setCurrentTab(tab);
        // Reports the tab once per change, passing the title from aE.c.
        if (lastTab != tab) {
            AnalysisManager.onEventWithId("vacc_plan_s", aE.c(tab));
            lastTab = tab;
        }
        View selectedTabView = aC.c(az);
        // Re-selecting the same view keeps its current animation state.
        if (selectedTabView == this.selectedTabView) {
            return;
        }
        if (this.selectedTabView != null) {
            animateTabToUnselected(this.selectedTabView, 1);
        }
        this.selectedTabView = selectedTabView;
        if (this.selectedTabView != null) {
            // Created once; the listener reads the field on each frame, so it always animates
            // whichever tab is selected at that moment.
            if (scaleAnimator == null) {
                scaleAnimator = ValueAnimator.ofFloat(0, 1);
                scaleAnimator.setDuration(200);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        animateTabToSelected(PlanTabIndicatorView.this.selectedTabView, (Float) valueAnimator.getAnimatedValue());
                    }
                });
            }

            c_2 vh = (c_2) selectedTabView.getTag();
            // Resumes from the fraction implied by the label's current scale: a scale of 1.06
            // gives (1.06 - 1) / 0.12 = 0.5, so the animation runs from 0.5 to 1.
            if (vh.a.getScaleX() != (1 + 0.12f)) {
                float fraction = (vh.a.getScaleX() - 1) / 0.12f;

                scaleAnimator.setFloatValues(fraction, 1);
                scaleAnimator.start();
            }
        }
    }

    @Override
    protected void p(final int index) {
        // Out-of-range indexes are ignored, keeping the posted task from looking up a tab that
        // does not exist.
        if (index < 0
                || index >= aD.getItemCount()) {
            return;
        }

        //移除尚未执行的任务
        if (aF != null) {
            // Only the latest request is kept; an earlier pending task is dropped so rapid calls
            // do not apply stale positions.
            removeCallbacks(aF);
        }

        aF = new Runnable() {

            @Override
            public void run() {
                View selectedTabView = aC.c(index);
                if (!aA) {
                    p(selectedTabView);
                }
                // The task clears its own reference afterwards so the next call does not try to
                // remove a task that has already run.
                g(az);
                aF = null;
            }
        };
        //投递到消息队列中执行
        post(aF);
    }

    /**
     * The only place the bar's left edge and width are stored; invalidate makes the canvas
     * override redraw with them.
     */
    @Override
    protected void k(int newIndicatorTenAxis, int newIndicatorWidth) {
        ao = newIndicatorTenAxis;
        ap = newIndicatorWidth;
        invalidate();
    }

    @Override
    protected void p(View selectedTabView) {
        if (aE == null) {
            // Without a pager adapter the bar is parked at the right edge with zero width, so
            // nothing visible is drawn.
            k(getWidth(), 0);
        } else {
            // Resets to a resting state: selected and target are the same tab and the page comes
            // from the pager, so drawing takes the per-segment branch for multi-page tabs.
            selectedGroup = az;
            selectedGroupSize = ((PlanPagerAdapter) aE).getGroupSize(az);
            selectedGroupStart = ((PlanPagerAdapter) aE).getKeyForIndex(az);
            selectedGroupView = selectedTabView;
            targetGroup = az;
            targetGroupSize = selectedGroupSize;
            targetGroupView = selectedGroupView;
            scrollPosition = 0;
            positionOffset = 0;

            scrollPosition = ((PlanPagerAdapter) aE).getCurrentPage();

            if (selectedTabView != null) {
                highlightSelectedTab(selectedTabView);
                if(selectedGroupSize > 1){
                    int selectedTabWidth = (int) ((selectedTabView.getMeasuredWidth() - itemSpacing * (selectedGroupSize - 1)) / selectedGroupSize + 0.5f);
                    // Same segment math as during scrolling, but with no offset, so the bar sits
                    // exactly on the current page's segment.
                    int selectedTabLeft = selectedTabView.getLeft() + (scrollPosition - selectedGroupStart) * (itemSpacing + selectedTabWidth);
                    k(selectedTabLeft, selectedTabWidth);
                }else{
                    k(selectedTabView.getLeft(), selectedTabView.getMeasuredWidth());
                }
                ((Checkable) selectedTabView).setChecked(true);
            }
        }
    }

    private void highlightSelectedTab(View selectedTabView) {
        if (selectedTabView != null) {
            // For each index below aC.F(), the view aC.i(i) gets the full selected look if it is
            // the given tab and the full unselected look otherwise.
            for (int i = 0; i < aC.F(); i++) {
                View child = aC.i(i);
                if (selectedTabView == child) {
                    animateTabToSelected(child, 1);
                } else {
                    animateTabToUnselected(child, 1);
                }
            }
        }
    }

    /**
     * Fraction 0 gives the unselected color at scale 1, fraction 1 gives the selected color at
     * scale 1.10; values between blend linearly.
     */
    private void animateTabToSelected(View tabView, float fraction) {
        if (tabView != null) {
            c_2 vh = (c_2) tabView.getTag();
            vh.a.setTextColor(com.rey.material.util.ColorUtil.getMiddleColor(unselectedTextColor, selectedTextColor, fraction));

            float normalScale = 1 + 0.10f * fraction;
            vh.a.setScaleX(normalScale);
            vh.a.setScaleY(normalScale);
        }
    }

    /**
     * Mirror of the selected case: fraction 1 ends at the unselected color and scale 1, fraction 0
     * leaves it at scale 1.10.
     */
    private void animateTabToUnselected(View tabView, float fraction) {
        if (tabView != null) {
            c_2 vh = (c_2) tabView.getTag();
            vh.a.setTextColor(com.rey.material.util.ColorUtil.getMiddleColor(selectedTextColor, unselectedTextColor, fraction));

            float normalScale = (1 + 0.10f) - 0.10f * fraction;
            vh.a.setScaleX(normalScale);
            vh.a.setScaleY(normalScale);
        }
    }

    @Override
    protected void q(int state) {
        scrollState = state;
        // Dragging stops the scale animation so the drag offset alone drives the labels; reaching
        // idle logs an analytics event.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }
        } else if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            Analytics.onEvent("e013");
        }

        super.q(state);
    }

    @Override
    protected void a(@NonNull Canvas canvas) {
        if (aE == null) {
            return;
        }

        // Resting on a multi-page tab: each page gets its own rounded segment. The current page
        // fades from the first color toward the second as the offset grows, and the next page
        // fades the other way.
        if (selectedGroup == targetGroup && selectedGroupSize > 1 && selectedGroupView != null) {
            int indicatorTenAxis = selectedGroupView.getLeft();

            // The bar sits at the top when as is set, otherwise at the bottom, aq pixels high.
            int drawVTenAxis = as ? 0 : getHeight() - aq;

            // The paint is shared with the base class, so its color is put back after the loop.
            int originalColor = at.getColor();

            int itemWidth = (int) ((selectedGroupView.getMeasuredWidth() - itemSpacing * (selectedGroupSize - 1)) / selectedGroupSize + 0.5f);

            for (int i = selectedGroupStart; i < selectedGroupStart + selectedGroupSize; i++) {
                if (scrollPosition == i) {
                    at.setColor(com.rey.material.util.ColorUtil.getMiddleColor(0xFF84CF04, 0xFFE5E5E5, positionOffset));
                } else if (scrollPosition + 1 == i) {
                    at.setColor(com.rey.material.util.ColorUtil.getMiddleColor(0xFFE5E5E5, 0xFF84CF04, positionOffset));
                } else {
                    at.setColor(com.rey.material.util.ColorUtil.getColor(0xFFE5E5E5, 1.0F));
                }

                RectF rectF = new RectF(indicatorTenAxis, drawVTenAxis, indicatorTenAxis + itemWidth, drawVTenAxis + aq);
                canvas.drawRoundRect(rectF, aq, aq, at);

                indicatorTenAxis += itemWidth + itemSpacing;
            }

            at.setColor(originalColor);
        } else {
            // Crossing groups: the outgoing group's segments fade out with 1 - offset, the
            // incoming ones fade in with offset, and the moving bar is drawn over them.
            drawSegmentedIndicator(canvas, selectedGroupView, selectedGroupSize, 1 - positionOffset, true);
            drawSegmentedIndicator(canvas, targetGroupView, targetGroupSize, positionOffset, false);

            int drawHTenAxis = ao;
            int drawVTenAxis = as ? 0 : getHeight() - aq;
            //设置绘制的范围
            RectF rectF = new RectF(drawHTenAxis, drawVTenAxis, drawHTenAxis + ap, drawVTenAxis + aq);
            //绘制指示器
            canvas.drawRoundRect(rectF, aq, aq, at);
        }
    }

    /**
     * Draws nothing for groups of one page or without a view. The outgoing group skips its last
     * segment and the incoming group its first, the two the moving bar travels between.
     */
    private void drawSegmentedIndicator(Canvas canvas, View selectedGroupView, int selectedGroupSize, float alpha, boolean ignoreFirst) {
        if (selectedGroupSize > 1 && selectedGroupView != null) {
            int indicatorTenAxis = selectedGroupView.getLeft();
            int drawVTenAxis = as ? 0 : getHeight() - aq;

            int originalColor = at.getColor();
            int itemWidth = (int) ((selectedGroupView.getMeasuredWidth() - itemSpacing * (selectedGroupSize - 1)) / selectedGroupSize + 0.5f);
            at.setColor(com.rey.material.util.ColorUtil.getColor(0xFFE5E5E5, alpha));
            for (int i = 0; i < selectedGroupSize; i++) {
                if ((!ignoreFirst && i == 0) || (ignoreFirst && i == selectedGroupSize - 1)) {
                    indicatorTenAxis += itemWidth + itemSpacing;
                    continue;
                }
                canvas.drawRect(indicatorTenAxis, drawVTenAxis, indicatorTenAxis + itemWidth, drawVTenAxis + aq, at);
                indicatorTenAxis += itemWidth + itemSpacing;
            }

            at.setColor(originalColor);
        }
    }

    /**
     * Rebinding applies the full selected or unselected look, so a recycled tab view never keeps
     * the scale or color of another position.
     */
    private class PlanTabAdapter extends a_2 {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            a((c_2) holder, position);
        }

        @Override
        public void a(c_2 vh, int position) {
            super.a(vh, position);
            if (position == az) {
                animateTabToSelected(vh.itemView, 1);
            } else {
                animateTabToUnselected(vh.itemView, 1);
            }
        }
    }

    /**
     * Titles are keyed by the first page of each group, for example keys {0, 3, 5} make three tabs
     * starting at pages 0, 3 and 5.
     */
    public static class PlanPagerAdapter extends d_2 {

        private SparseArray<String> titles;

        public PlanPagerAdapter(ViewPager pager, SparseArray<String> titles) {
            super(pager);
            this.titles = titles;
        }

        @Override
        public int a() {
            // A null title array counts as zero tabs; the other methods here read it without that
            // check.
            return titles == null ? 0 : titles.size();
        }

        @Override
        public CharSequence c(int position) {
            return titles.valueAt(position);
        }

        public int getCurrentPage() {
            return a.getCurrentItem();
        }

        @Override
        public void d(int position) {
            // Converts the tab index to its group's first page before the base class handles it.
            super.d(getKeyForIndex(position));
            Analytics.onEvent("e012");
        }

        @Override
        public int b() {
            // The current tab is the group containing the pager's current page.
            return findGroupIndex(a.getCurrentItem());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The base class receives the group index rather than the page index.
            super.onPageSelected(findGroupIndex(position));
        }

        /**
         * Out-of-range indexes are clamped to the first or last tab, so -1 maps to key 0's group.
         */
        private int getKeyForIndex(int index) {
            if (index < 0) {
                index = 0;
            } else if (index >= titles.size()) {
                index = titles.size() - 1;
            }
            return titles.keyAt(index);
        }

        /**
         * Scans keys from the last down and returns the first key not above the page: with {0, 3,
         * 5}, page 4 gives index 1. An empty or null array gives 0.
         */
        private int findGroupIndex(int currentPage) {
            if (titles != null && titles.size() > 0) {
                for (int index = titles.size() - 1; index >= 0; index--) {
                    if (currentPage >= titles.keyAt(index)) {
                        return index;
                    }
                }
            }
            return 0;
        }

        public int getGroupSize(int index) {
            int size;
            // Groups before the last span up to the next key. The last spans to the page count:
            // with {0, 3, 5} and 7 pages, the sizes are 3, 2 and 2. Any other index gives 0.
            if (index < titles.size() - 1) {
                size = titles.keyAt(index + 1) - titles.keyAt(index);
            } else if (index < a.getAdapter().getCount()) {
                size = a.getAdapter().getCount() - titles.keyAt(titles.size() - 1);
            } else {
                size = 0;
            }
            return size;
        }
    }
}
