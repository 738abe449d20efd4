package com.evrodor.module.message.holder;

import android.view.View;

import com.evrodor.module.base.widget.adapter.BaseViewHolder;

/**
 * The "observation finished" row (ListItem type 0, shown once the child's observation state is no
 * longer 1); its text is the layout's own.
 */
public class FinishHolder extends BaseViewHolder {

    public FinishHolder(View itemView) {
        super(itemView);
    }
}
