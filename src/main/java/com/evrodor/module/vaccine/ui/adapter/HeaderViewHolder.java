/*
 * Shows a single header title in a list row, bound from a RangeKey.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class HeaderViewHolder extends GenericHolder<RangeKey> {
    public TextView titleView;

    public HeaderViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.amd);
    }

    @Override
    public void bindData(int position, RangeKey rangeKey) {
        // The key's tag must hold a String; any other non-null tag type throws a
        // ClassCastException here.
        String title = (String) rangeKey.tag;
        titleView.setText(title);
    }
}
