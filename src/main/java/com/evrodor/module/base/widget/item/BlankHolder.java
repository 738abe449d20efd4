/*
 * Item view for a RangeKey that inflates R.layout.qc and adds nothing to the base init and bind;
 * it is built with a null PagerVisibilityOwner.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.yeemiao.R;

public class BlankHolder extends BaseItemView<RangeKey> {

    public BlankHolder(Context context) {
        super(context, null);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.qc;
    }


}
