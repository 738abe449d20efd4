/*
 * Grid of service cells that folds long lists. Up to ten items show in full. Longer lists show
 * nine items plus a synthetic expand cell, or, in the opened mode, those nine followed by up to
 * ten more and a synthetic collapse cell. setDateSource splits the data into these lists, and
 * refreshItems builds the list for the current mode and binds it onto reused child views.
 * expandAll and collapseAll switch the mode, rebind, and animate the height between two rows and
 * the full row count.
 */
package com.evrodor.module.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收放展示
 */
public class ServiceExpandLayout extends ServiceGridLayout {

    // 收回功能
    public static final int TYPE_COLLAPSE = -1;
    // 展开功能
    public static final int TYPE_EXPAND = -2;

    // 仅展示可见的
    public static final int MODE_ONLY_VISIBLE = 0;
    // 默认模式
    public static final int MODE_WITH_EXPAND = 1;
    // 展开后的模式
    public static final int MODE_WITH_COLLAPSE = 2;

    // 折叠前可见的大小
    public static final int MAX_VISIBLE_BEFORE_FOLD = MAX_VISIBLE_ITEMS * 2;
    // 最大可能展示的
    public static final int MAX_ITEMS = MAX_VISIBLE_ITEMS * 4;

    /**
     * For long lists this is kept across setDateSource calls, so an opened grid stays opened when
     * new data arrives. Lists of ten items or fewer force MODE_ONLY_VISIBLE.
     */
    public int displayMode = MODE_WITH_EXPAND;

    public final List<DBHospitalService> expandButtonList = new ArrayList<>();

    public final List<DBHospitalService> overflowItems = new ArrayList<>();
    public final List<DBHospitalService> visibleItems = new ArrayList<>();

    public final List<DBHospitalService> displayItems = new ArrayList<>();

    @Override
    public void setDateSource(List<DBHospitalService> dataResource) {
        if (dataResource == null || dataResource.size() <= 0) {
            return;
        }
        int dataLength = dataResource.size();
        if (dataLength <= MAX_VISIBLE_BEFORE_FOLD) {
            visibleItems.clear();
            visibleItems.addAll(dataResource);
            displayMode = MODE_ONLY_VISIBLE;
        } else {
            if (displayMode == MODE_ONLY_VISIBLE) {
                displayMode = MODE_WITH_EXPAND;
            }
            visibleItems.clear();
            // Only nine items stay visible, so the expand cell takes the tenth slot of the two
            // folded rows.
            visibleItems.addAll(dataResource.subList(0, MAX_VISIBLE_BEFORE_FOLD - 1));

            expandButtonList.clear();
            // Synthetic item whose TYPE_EXPAND type selects its icon in bindItem.
            expandButtonList.add(new DBHospitalService(
                    null,
                    TYPE_EXPAND, "展开更多", null, null, null, null, null, -1L, null)
            );

            overflowItems.clear();
            // Overflow is capped so the opened grid holds at most MAX_ITEMS cells, counting the
            // collapse cell. With 14 items there are 9 visible plus 5 overflow and the collapse
            // cell, 15 cells. With 25 items there are 9 visible plus items 9 to 18 and the
            // collapse cell, 20 cells, and the last six items never show.
            if (dataLength < MAX_ITEMS) {
                overflowItems.addAll(dataResource.subList(MAX_VISIBLE_BEFORE_FOLD - 1, dataLength));
            } else {
                overflowItems.addAll(dataResource.subList(MAX_VISIBLE_BEFORE_FOLD - 1, MAX_ITEMS - 1));
            }
            overflowItems.add(new DBHospitalService(
                    null,
                    TYPE_COLLAPSE, "收起功能", null, null, null, null, null, -1L, null)
            );
        }
        refreshItems();
    }

    /**
     * Children are reused by position. The loop runs to the larger of the old and new counts,
     * creates views only past the old child count, and hides surplus views with GONE instead of
     * removing them.
     */
    private void refreshItems() {
        displayItems.clear();
        if (displayMode == MODE_ONLY_VISIBLE) {
            displayItems.addAll(visibleItems);
        } else if (displayMode == MODE_WITH_EXPAND) {
            displayItems.addAll(visibleItems);
            displayItems.addAll(expandButtonList);
        } else if (displayMode == MODE_WITH_COLLAPSE) {
            displayItems.addAll(visibleItems);
            displayItems.addAll(overflowItems);
        }
        final int newItemCount = displayItems.size();
        final int oldItemCount = getChildCount();
        int length = Math.max(oldItemCount, newItemCount);
        for (int i = 0; i < length; i++) {
            ServiceItemView childView = obtainItemView(newItemCount, oldItemCount, i);
            bindItem(newItemCount, i, childView);
        }
    }

    /**
     * New cells send their clicks to this layout, which forwards them to serviceClickListener.
     * Each new cell is offered to that listener before it is added.
     */
    private ServiceItemView obtainItemView(int newItemCount, int oldItemCount, int i) {
        ServiceItemView childView;
        if (i < oldItemCount) {
            childView = (ServiceItemView) getChildAt(i);
        } else {
            childView = new ServiceItemView(getContext(), R.layout.q0);
            childView.setOnServiceItemClickListener(this);

            //重新添加view
            ServiceGridListener listener = serviceClickListener;
            if (listener != null) {
                listener.onServiceViewReady(childView);
            }
            addView(childView);
        }
        return childView;
    }

    private void bindItem(int newItemCount, int i, ServiceItemView childView) {
        if (i < newItemCount) {
            DBHospitalService tool = displayItems.get(i);
            int toolType = tool.getType();
            if (toolType == TYPE_COLLAPSE) {
                childView.setDefaultIconResId(R.drawable.og);
            } else if (toolType == TYPE_EXPAND) {
                childView.setDefaultIconResId(R.drawable.oh);
            } else {
                childView.setDefaultIconResId(R.drawable.p4);
            }

            // Cells from index 5 onward, past the first row, use the compact icon.
            if (i > (MAX_VISIBLE_ITEMS - 1)) {
                childView.setToolCompact(tool, true);
            } else {
                childView.setTool(tool);
            }

            // Badges come only from the item's tips, so a count or red dot set through the base
            // class is cleared here for items without tips.
            if (!TextUtils.isEmpty(tool.getTips())) {
                childView.showBadgeText(tool.getTips());
            } else {
                childView.hideBadge();
            }
            childView.setVisibility(View.VISIBLE);
        } else {
            childView.setVisibility(View.GONE);
        }
    }

    public ServiceExpandLayout(Context context) {
        super(context);
    }

    public ServiceExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Switches to the folded mode that ends in the expand cell and animates from the full row
     * count down to two rows.
     */
    public void expandAll() {
        displayMode = MODE_WITH_EXPAND;
        refreshItems();

        // measuredHeight is cached for two rows, so half of it is one row. With 400 and 15 cells
        // the height runs from 600 to 400. If it was never cached it is 0, and the height animates
        // from 0 to 0.
        int itemHeight = measuredHeight / 2;
        final int from = computePageCount() * itemHeight;
        final int to = 2 * itemHeight;

        animateHeight(from, to);
    }

    /**
     * Switches to the opened mode with the overflow items and the collapse cell, and animates from
     * two rows up to the full row count.
     */
    public void collapseAll() {
        displayMode = MODE_WITH_COLLAPSE;
        refreshItems();

        int itemHeight = measuredHeight / 2;
        final int from = 2 * itemHeight;
        final int to = itemHeight * computePageCount();

        animateHeight(from, to);
    }

    private int computePageCount() {
        // Rows needed for all cells, rounded up: 9 plus 6 gives 15 cells and 3 rows, and 9 plus 4
        // gives 13 cells and also 3 rows.
        final int allCount = visibleItems.size() + overflowItems.size();
        int itemCount = allCount / MAX_VISIBLE_ITEMS;
        if (allCount % MAX_VISIBLE_ITEMS > 0) {
            itemCount++;
        }
        return itemCount;
    }

    private void animateHeight(int from, int to) {
        // The view must already have layout params from its parent. Each frame writes the animated
        // height into them and requests a new layout.
        final ViewGroup.LayoutParams params = getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(250L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.start();
    }
}
