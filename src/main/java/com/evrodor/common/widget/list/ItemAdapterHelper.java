package com.evrodor.common.widget.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards item id and view holder calls to the wrapped adapter only when it is a com.sticky.header.StickyHeaderAdapter.
 */
public class ItemAdapterHelper {
    static long getItemId(LazyListView.LazyAdapterWrapper wrapper, int position) {
        if (wrapper.adapter instanceof com.sticky.header.StickyHeaderAdapter) {
            return ((com.sticky.header.StickyHeaderAdapter) wrapper.adapter).getHeaderId(position);
        }
        // Other adapters report no stable id.
        return RecyclerView.NO_ID;
    }

    static RecyclerView.ViewHolder createItemViewHolder(LazyListView.LazyAdapterWrapper wrapper, ViewGroup parent, long itemId) {
        if (wrapper.adapter instanceof com.sticky.header.StickyHeaderAdapter) {
            return ((com.sticky.header.StickyHeaderAdapter) wrapper.adapter).createHeaderHolder(parent, itemId);
        }
        // A null holder is returned for adapters that are not com.sticky.header.StickyHeaderAdapter.
        return null;
    }

    static void bindItemViewHolder(LazyListView.LazyAdapterWrapper wrapper, RecyclerView.ViewHolder holder, int position) {
        if (wrapper.adapter instanceof com.sticky.header.StickyHeaderAdapter) {
            ((com.sticky.header.StickyHeaderAdapter) wrapper.adapter).bindHeaderHolder(holder, position);
        }
    }
}
