/*
 * Row holder for layouts that show only their inflated content: it adds no binding and reports no
 * swipeable container.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;

import com.evrodor.module.base.widget.item.HolderBase;

public class PlaceholderViewHolder extends HolderBase {

    public PlaceholderViewHolder(View contentView) {
        super(contentView);
    }

    @Override
    public View getSwipeableContainerView() {
        return null;
    }

}
