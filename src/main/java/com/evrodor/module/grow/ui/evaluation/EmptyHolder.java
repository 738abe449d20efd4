/*
 * Holder with no binding of its own; it only wraps the given item view.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;

public class EmptyHolder extends GenericHolder<RangeKey> {

    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
