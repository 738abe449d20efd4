/*
 * Binds a reminder row: a title plus an optional action text showing a date. bindData reads a
 * TipItem from the RangeKey tag; the action stays hidden unless the item has a date and is
 * visible. When the action is shown, its color and clickability follow the item's clickable flag.
 * The click handler must be given through setActionClickListener before binding, since it is only
 * attached during bindData.
 */
package com.evrodor.module.vaccine.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

/**
 * 提醒
 */
public class TipViewHolder extends GenericHolder<RangeKey> {
    private final TextView titleView;
    private final TextView actionView;
    Drawable icon;
    View.OnClickListener clickListener;

    public TipViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.a00);
        actionView = itemView.findViewById(R.id.anz);
    }

    @Override
    public void bindData(int index, RangeKey data) {
        if (data.tag instanceof TipItem) {
            TipItem item = (TipItem) data.tag;
            titleView.setText(item.title);
            // For example, TipItem(String) leaves date null and visible false, so its row shows
            // only the title.
            if (TextUtils.isEmpty(item.date) || !item.visible) {
                actionView.setVisibility(View.GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                // Keeps the first ten characters and writes them back into the item, so later
                // binds see the shortened value; a date shorter than ten characters shows the
                // action view without setting its text.
                if (item.date != null && item.date.length() >= 10) {
                    item.date = item.date.substring(0, 10);
                    actionView.setText(CommonApp.getInstance().getString(R.string.ey, item.date));
                }
                if (item.clickable) {
                    if (icon == null) {
                        icon = ContextCompat.getDrawable(CommonApp.getContext(), R.drawable.ho);
                        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    }
                    actionView.setOnClickListener(clickListener);

                    actionView.setTextColor(ContextCompat.getColor(CommonApp.getContext(), R.color.dz));
                } else {
                    actionView.setTextColor(ContextCompat.getColor(CommonApp.getContext(), R.color.e4));
                    actionView.setCompoundDrawables(null, null, null, null);
                }
                // Runs last because setOnClickListener also makes the view clickable; this
                // restores the item's own flag.
                actionView.setClickable(item.clickable);
            }
        }
    }

    public void setActionClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public static class TipItem {
        public String title;
        public String date;
        public boolean visible;
        public boolean clickable;

        public TipItem(String tip, String date, boolean visible, boolean clickable) {
            this.title = tip;
            this.date = date;
            this.visible = visible;
            this.clickable = clickable;
        }

        public TipItem(String tip) {
            this.title = tip;
            date = null;
            visible = false;
            clickable = false;
        }
    }
}
