/*
 * Wraps an item view for a RecyclerView, adding no fields or behavior.
 */
package com.evrodor.module.base.widget.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

}
