package com.evrodor.common.widget.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A pull-to-refresh list with no header view and no load-more.
 */
public abstract class SimplePullListAdapter<E extends RecyclerView.ViewHolder, T> extends PullRefreshListAdapter<RecyclerView.ViewHolder, Object, E, T> {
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
