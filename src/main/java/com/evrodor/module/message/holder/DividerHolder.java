package com.evrodor.module.message.holder;

import android.view.View;

import com.evrodor.module.base.widget.adapter.BaseViewHolder;

/**
 * The gap between sections of the stay-and-observe message (ListItem type 5); it binds nothing.
 */
public class DividerHolder extends BaseViewHolder {

    public DividerHolder(View itemView) {
        super(itemView);
    }
}
