package com.evrodor.module.base.widget.item;

import android.view.View;

/**
 * Holder with no content; bindData does nothing and getSwipeableContainerView() returns null.
 */
public class GenericHolder<T> extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

    public GenericHolder(View view) {
        super(view);
    }

    public void bindData(int position, T t) {

    }

    @Override
    public View getSwipeableContainerView() {
        return null;
    }
}
