/*
 * Holds a row with no content of its own and adds nothing to the GenericHolder base binding.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;

public class EmptyHolder extends GenericHolder<RangeKey> {

    public EmptyHolder(View itemView) {
        super(itemView);
    }

}
