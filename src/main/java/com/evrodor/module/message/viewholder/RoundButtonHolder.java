/*
 * Wraps a single rounded button whose click listener is supplied at construction. It overrides no
 * binding of its own.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
* 按钮
*/
public class RoundButtonHolder extends GenericHolder<RangeKey> {

    public RoundRectTextView button;

    /**
     * The listener is attached once, so every row bound to this holder shares the same click
     * handling.
     */
    public RoundButtonHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        button = itemView.findViewById(R.id.bt);
        button.setOnClickListener(clickListener);
    }
}
