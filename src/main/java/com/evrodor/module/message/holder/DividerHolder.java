/*
 * Holds a fixed divider view for the message list; with no bindData override, binding leaves the
 * inflated layout as it is.
 */
package com.evrodor.module.message.holder;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;

/**
 * The gap between sections of the stay-and-observe message (RangeKey type 5); it binds nothing.
 */
public class DividerHolder extends GenericHolder<RangeKey> {

    public DividerHolder(View itemView) {
        super(itemView);
    }
}
