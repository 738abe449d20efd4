/*
 * Shows a section title whose text is the item's tag, a String.
 */
package com.evrodor.module.message.holder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
 * A section title of the stay-and-observe message (RangeKey types 3 and 4); the item's data is
 * the title text.
 */
public class TitleHolder extends GenericHolder<RangeKey> {

    private final TextView titleView;

    public TitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // Each bind replaces the title, so a recycled row never keeps an old one; a null tag
        // leaves it empty.
        titleView.setText((String) item.tag);
    }
}
