/*
 * Item view for any object that inflates R.layout.lw and shows no data; it passes a null
 * PagerVisibilityOwner and adds nothing to the base init and bind.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;

import com.evrodor.yeemiao.R;

public class ObjectHolder extends BaseItemView<Object> {

    public ObjectHolder(Context context) {
        super(context, null);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void bind(int position, Object data) {
        super.bind(position, data);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.lw;
    }


}
