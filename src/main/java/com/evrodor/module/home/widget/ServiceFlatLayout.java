/*
 * Grid that shows every item of the data list with no folding. It reuses existing child cells by
 * position and hides surplus ones, and rows after the first get the compact icon.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 全部展示
 */
public class ServiceFlatLayout extends ServiceGridLayout {

    @Override
    public void setDateSource(List<DBHospitalService> dataResource) {
        if (dataResource == null || dataResource.size() <= 0) {
            return;
        }
        // The loop covers the larger of the new and old counts so that stale cells get hidden.
        // Null or empty data has already returned above and leaves the old cells as they were.
        final int newItemCount = dataResource.size();
        final int oldItemCount = getChildCount();
        int length = Math.max(oldItemCount, newItemCount);
        for (int i = 0; i < length; i++) {
            ServiceItemView childView = obtainItemView(oldItemCount, i);
            // Positions past the new data get a null tool, which bindItem never reads because it
            // only hides those cells.
            DBHospitalService tool = i < newItemCount ? dataResource.get(i) : null;
            bindItem(newItemCount, i, childView, tool);
        }
    }

    private ServiceItemView obtainItemView(int oldItemCount, int i) {
        ServiceItemView childView;
        if (i < oldItemCount) {
            childView = (ServiceItemView) getChildAt(i);
        } else {
            childView = new ServiceItemView(getContext(), R.layout.py);
            // Clicks go through this layout to serviceClickListener, which also sees each new cell
            // once, before it is added.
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

    private void bindItem(int newItemCount, int i, ServiceItemView childView, DBHospitalService tool) {
        if (i < newItemCount) {
            childView.setDefaultIconResId(R.drawable.p4);

            // Index 5 and beyond, that is from the second row of five, uses the small icon.
            if (i > (MAX_VISIBLE_ITEMS - 1)) {
                childView.setToolCompact(tool, true);
            } else {
                childView.setTool(tool);
            }

            // Tips text overrides any badge. Without tips the badge is hidden, which clears counts
            // or dots set earlier through the base class.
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

    public ServiceFlatLayout(Context context) {
        super(context);
    }

    public ServiceFlatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceFlatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
