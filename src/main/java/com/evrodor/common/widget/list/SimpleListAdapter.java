package com.evrodor.common.widget.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with no header view and no load-more; the header hooks do nothing.
 */
public abstract class SimpleListAdapter<E extends RecyclerView.ViewHolder, T> extends BaseListAdapter<RecyclerView.ViewHolder, Object, E, T> {
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder hv, Object header) {

    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }
}
