/*
 * Service layout that shows only the first item of the data list in a single cell. It creates the
 * cell on the first call and rebinds it on later calls.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 单个菜单
 */
public class ServiceSingleLayout extends ServiceGridLayout {

    @Override
    public void setDateSource(List<DBHospitalService> dataResource) {
        // Null or empty data returns early and keeps whatever the cell last showed.
        if (dataResource == null || dataResource.size() <= 0) {
            return;
        }
        DBHospitalService newItem = dataResource.get(0);
        ServiceItemView childView;
        // The first child is reused, so repeated calls never add a second cell.
        if (getChildCount() > 0) {
            childView = (ServiceItemView) getChildAt(0);
        } else {
            childView = new ServiceItemView(getContext(), R.layout.pz);
            childView.setOnServiceItemClickListener(this);
            ServiceGridListener listener = serviceClickListener;
            if (listener != null) {
                listener.onServiceViewReady(childView);
            }
            addView(childView);
        }
        // The default placeholder is set before binding so the icon load picks it up.
        childView.setDefaultIconResId(R.drawable.p4);
        childView.setTool(newItem);
        // Tips replace the badge; otherwise the badge is cleared.
        if (!TextUtils.isEmpty(newItem.getTips())) {
            childView.showBadgeText(newItem.getTips());
        } else {
            childView.hideBadge();
        }
    }


    public ServiceSingleLayout(Context context) {
        super(context);
    }

    public ServiceSingleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceSingleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
