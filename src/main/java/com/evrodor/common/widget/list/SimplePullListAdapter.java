package com.evrodor.common.widget.list;

import android.app.Activity;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A pull-to-refresh list with no header view and no load-more.
 */
public abstract class SimplePullListAdapter<E extends RecyclerView.ViewHolder, T> extends PullRefreshListAdapter<RecyclerView.ViewHolder, Object, E, T> {

    public SimplePullListAdapter() {
    }

    public SimplePullListAdapter(Activity activity, PtrLazyListView listView) {
        super(activity, listView);
    }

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
