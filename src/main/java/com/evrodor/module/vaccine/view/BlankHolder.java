/*
 * Holds a blank spacer row; it binds no data, so the inflated layout shows as it is.
 */
package com.evrodor.module.vaccine.view;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;

/**
 * 空白
 */
public class BlankHolder extends GenericHolder<RangeKey> {
    public BlankHolder(View itemView) {
        super(itemView);
    }
}
