package com.evrodor.module.grow.ui.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

/**
 * Holds the title and value views of one statistic row. When the holder is built, the title gets a
 * typeface loaded from a font file in the app's assets, while the value view keeps its layout's
 * font.
 */
public class StatisticItemHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView valueView;

    public StatisticItemHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.ko);
        valueView = (TextView) itemView.findViewById(R.id.b0);
        Typeface typeface = com.rey.material.util.TypefaceUtil.load(itemView.getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
        titleView.setTypeface(typeface);
    }
}
