package com.evrodor.module.base.widget;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

/**
 * A label and its value on one row (ListItem.createLabelValue), e.g. "体温" and "37.1~37.5℃"; the
 * value may hold several lines.
 */
public class DividerHolder extends ItemViewHolder {

    private final TextView labelView;
    private final TextView valueView;

    private DividerHolder(LinearLayout itemView, TextView labelView, TextView valueView) {
        super(itemView);
        this.labelView = labelView;
        this.valueView = valueView;
    }

    public static DividerHolder create(ViewGroup parent) {
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.w30);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TextView labelView = new TextView(parent.getContext());
        TextView valueView = new TextView(parent.getContext());
        valueView.setGravity(Gravity.END);
        row.addView(labelView);
        row.addView(valueView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return new DividerHolder(row, labelView, valueView);
    }

    @Override
    public void bind(ListItem item) {
        labelView.setText(item.text);
        valueView.setText(item.extra);
    }
}
