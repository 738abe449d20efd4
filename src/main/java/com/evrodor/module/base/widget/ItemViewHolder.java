package com.evrodor.module.base.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one ListItem row; each kind of row shows the item fields it has.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ListItem item);
}
