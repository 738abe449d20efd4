/*
 * List item that only inflates layout mg; it adds no view lookup or binding of its own, so
 * whatever BaseItemView does with the RangeKey is all that happens.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class SimpleHospitalItem extends BaseItemView<RangeKey> {

    public SimpleHospitalItem(Context context, PagerVisibilityOwner visibilityOwner) {
        super(context, visibilityOwner);

    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.mg;
    }
}
