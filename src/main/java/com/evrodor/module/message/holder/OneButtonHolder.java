/*
 * Wires a row's single button to a listener supplied by whoever creates the holder.
 */
package com.evrodor.module.message.holder;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
 * A row with one button (RangeKey type 16); the screen passes what a click does.
 */
public class OneButtonHolder extends GenericHolder<RangeKey> {

    public OneButtonHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        // Set once at creation, so the same action applies to every item the row later shows.
        itemView.findViewById(R.id.one_button).setOnClickListener(listener);
    }
}
