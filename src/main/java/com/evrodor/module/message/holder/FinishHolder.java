/*
 * Wraps the finished-observation row's view; nothing is bound per item, so every instance shows
 * the layout's own content.
 */
package com.evrodor.module.message.holder;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;

/**
 * The "observation finished" row (RangeKey type 0, shown once the child's observation state is no
 * longer 1); its text is the layout's own.
 */
public class FinishHolder extends GenericHolder<RangeKey> {

    public FinishHolder(View itemView) {
        super(itemView);
    }
}
