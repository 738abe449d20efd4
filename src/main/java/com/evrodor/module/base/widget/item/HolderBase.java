/*
 * Base for swipeable RecyclerView holders that stores a content view passed in through
 * setContentView; bindData is an empty hook that subclasses may override to fill their views from
 * a RangeKey.
 */
package com.evrodor.module.base.widget.item;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;

public abstract class HolderBase extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

    private View contentView;

    public HolderBase(View view) {
        super(view);

    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void bindData(RangeKey data, int position){
        
    }

}
