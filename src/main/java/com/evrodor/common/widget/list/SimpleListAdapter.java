/*
 * Paged list adapter with no header: the header holder is null, binding it does nothing and
 * isLoadMoreEnabled returns false, so subclasses supply only rows. The constructors pass straight
 * to BaseListAdapter.
 */
package com.evrodor.common.widget.list;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleListAdapter<E extends RecyclerView.ViewHolder, T> extends BaseListAdapter<RecyclerView.ViewHolder, Object, E, T> {
    public SimpleListAdapter() {
    }

    public SimpleListAdapter(Activity activity, LazyListView listView, com.evrodor.common.widget.EmptyView emptyView) {
        super(activity, listView, emptyView);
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
