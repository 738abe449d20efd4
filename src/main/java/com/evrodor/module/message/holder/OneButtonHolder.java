package com.evrodor.module.message.holder;

import android.view.View;

import com.evrodor.module.base.widget.adapter.BaseViewHolder;
import com.evrodor.yeemiao.R;

/**
 * A row with one button (ListItem type 16); the screen passes what a click does.
 */
public class OneButtonHolder extends BaseViewHolder {

    public OneButtonHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        itemView.findViewById(R.id.one_button).setOnClickListener(listener);
    }
}
