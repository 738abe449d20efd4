/*
 * Finds the cover, title, name, description and date views of a record row. It loads a custom font
 * from the app assets and applies it to the name, description and date; the title keeps its own
 * font.
 */
package com.evrodor.module.grow.ui.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

public class GrowRecordViewHolder extends RecyclerView.ViewHolder {

    public RemoteImageView cover;
    public TextView titleText;
    public TextView nameText;
    public TextView descText;
    public TextView dateText;

    public GrowRecordViewHolder(View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.a_e);
        titleText = itemView.findViewById(R.id.al3);
        nameText = itemView.findViewById(R.id.ajz);
        descText = itemView.findViewById(R.id.ami);
        dateText = itemView.findViewById(R.id.ajy);

        // If the font cannot be loaded, the stack trace is printed and the three text views keep
        // their default typeface, so the row still binds.
        try {
            Typeface typeface = TypefaceUtil.load(itemView.getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            nameText.setTypeface(typeface);
            descText.setTypeface(typeface);
            dateText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
