/*
 * Holds a sync button row. bindData only remembers the item, and a tap on the button hands that
 * item to a SyncButtonClickListener.
 */
package com.evrodor.module.child.adapter;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

class SyncButtonViewHolder extends GenericHolder<RangeKey> {

    View syncButton;

    RangeKey item;

    private SyncButtonClickListener listener;

    public void setListener(SyncButtonClickListener listener) {
        this.listener = listener;
    }

    public SyncButtonViewHolder(View itemView) {
        super(itemView);
        syncButton = itemView.findViewById(R.id.aet);
        syncButton.setOnClickListener(v -> SyncButtonViewHolder.this.onSyncClick(v));
    }

    private void onSyncClick(View v) {
        // The listener must be set before the first tap; it gets the item from the latest
        // bindData, or null if there was none yet.
        listener.onSycButtonClick(item);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        this.item = item;
    }

    public interface SyncButtonClickListener {
        void onSycButtonClick(RangeKey item);
    }
}
