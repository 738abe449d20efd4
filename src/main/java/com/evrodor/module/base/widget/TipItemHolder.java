package com.evrodor.module.base.widget;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A paragraph row (ListItem.createText): notes, tips, descriptions and vaccine names.
 */
public class TipItemHolder extends ItemViewHolder {

    private final TextView textView;

    private TipItemHolder(TextView itemView) {
        super(itemView);
        this.textView = itemView;
    }

    /**
     * @param padding left and right padding of the row, in pixels
     */
    public static TipItemHolder create(ViewGroup parent, int padding) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        return new TipItemHolder(textView);
    }

    @Override
    public void bind(ListItem item) {
        if (item.html && item.text != null) {
            textView.setText(Html.fromHtml(item.text.toString()));
        } else {
            textView.setText(item.text);
        }
        if (item.textColor != 0) {
            textView.setTextColor(item.textColor);
        }
    }
}
