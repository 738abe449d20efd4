/*
 * Shows a header row whose RangeKey tag is a TipItem, setting its title from a string resource and
 * loading its icon. A tap anywhere on the row goes to a HeaderIconClickListener along with the
 * item bound last.
 */
package com.evrodor.module.child.adapter;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.child.model.TipItem;
import com.umeng.R;

class ChildHeaderViewHolder extends GenericHolder<RangeKey> {

    TextView titleView;

    RemoteImageView iconView;

    /**
     * Last item passed to bindData; it is what the listener receives on a tap.
     */
    RangeKey item;

    /**
     * Must be set before the row is tapped, since onIconClick calls it without a check.
     */
    private HeaderIconClickListener listener;

    public void setListener(HeaderIconClickListener listener) {
        this.listener = listener;
    }

    public ChildHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        iconView = itemView.findViewById(com.evrodor.yeemiao.R.id.r2);
        // The listener sits on the whole row, not only on the icon view.
        itemView.setOnClickListener(v -> ChildHeaderViewHolder.this.onIconClick(v));
    }

    private void onIconClick(View v) {
        listener.onHeaderIconClick(item);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        this.item = item;
        // Rows whose tag is not a TipItem keep whatever title and icon the recycled views showed
        // before.
        if (item.tag instanceof TipItem) {
            TipItem tipItem = (TipItem) item.tag;
            titleView.setText(tipItem.titleRes);
            iconView.loadUrl(tipItem.text, tipItem.iconRes);
        }
    }

    public interface HeaderIconClickListener {
        void onHeaderIconClick(RangeKey item);
    }
}
