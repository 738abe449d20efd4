// Stand-in for a sticky-section-header RecyclerView library, com.sticky.header.StickyHeaderAdapter
// (no registry serves it): the adapter side. Items with the same header id share one header; -1
// means the item has no header.
package com.sticky.header;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    T createHeaderHolder(ViewGroup parent, long headerId);

    void bindHeaderHolder(T holder, int position);
}
