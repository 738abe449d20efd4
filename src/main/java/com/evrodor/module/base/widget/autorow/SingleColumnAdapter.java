/*
 * Adapter whose cells are single item views: the created view itself is the holder's itemView, and
 * a cell position is the list index bound to it.
 */
package com.evrodor.module.base.widget.autorow;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 每一项只显示一个数据
 */
public abstract class SingleColumnAdapter<T, V extends AutoWrapItemView> extends AutoWrapItemAdapter<SingleColumnAdapter.SingleHolder, T, V> {

    public SingleColumnAdapter(List<T> list) {
        super(list);
    }

    @Override
    public SingleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleHolder(createItemView(parent));
    }

    @Override
    public void onBindViewHolder(SingleHolder holder, int position) {
        bindItem((V) holder.item, items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class SingleHolder extends RecyclerView.ViewHolder {
        AutoWrapItemView item;

        SingleHolder(View itemView) {
            super(itemView);
            // The cast holds because createItemView returns a V, which extends AutoWrapItemView.
            item = (AutoWrapItemView) itemView;
        }
    }
}
