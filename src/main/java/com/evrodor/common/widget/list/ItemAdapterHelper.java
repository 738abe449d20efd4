package com.evrodor.common.widget.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards item id and view holder calls to the wrapped adapter only when it is a com.f.a.c_2.
 */
public class ItemAdapterHelper {
    static long getItemId(LazyListView.LazyAdapterWrapper wrapper, int position) {
        if (wrapper.adapter instanceof com.f.a.c_2) {
            return ((com.f.a.c_2) wrapper.adapter).a(position);
        }
        // Other adapters report no stable id.
        return RecyclerView.NO_ID;
    }

    static RecyclerView.ViewHolder createItemViewHolder(LazyListView.LazyAdapterWrapper wrapper, ViewGroup parent, long itemId) {
        if (wrapper.adapter instanceof com.f.a.c_2) {
            return ((com.f.a.c_2) wrapper.adapter).b(parent, itemId);
        }
        // A null holder is returned for adapters that are not com.f.a.c_2.
        return null;
    }

    static void bindItemViewHolder(LazyListView.LazyAdapterWrapper wrapper, RecyclerView.ViewHolder holder, int position) {
        if (wrapper.adapter instanceof com.f.a.c_2) {
            ((com.f.a.c_2) wrapper.adapter).c(holder, position);
        }
    }
}
