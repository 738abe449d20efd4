/*
 * Holder for the wrapper's footer row, keeping the LoadingFooterView typed so LazyAdapterWrapper
 * can remember and refresh it.
 */
package com.evrodor.common.widget.list;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {

    public LoadingFooterView header;

    public StickyHeaderViewHolder(LoadingFooterView itemView) {
        super(itemView);
        header = itemView;
    }
}
