package com.evrodor.module.message.holder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.ListItem;
import com.evrodor.module.base.widget.adapter.BaseViewHolder;
import com.evrodor.yeemiao.R;

/**
 * A section title of the stay-and-observe message (ListItem types 3 and 4); the item's data is
 * the title text.
 */
public class TitleHolder extends BaseViewHolder {

    private final TextView titleView;

    public TitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void bindData(int position, ListItem item) {
        titleView.setText((String) item.data);
    }
}
