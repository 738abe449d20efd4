/*
 * Keeps the title text view and image view of one list item so an adapter can fill them without
 * repeated lookups.
 */
package com.evrodor.module.circle.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

public class IconTextViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView avatarView;

    public IconTextViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.vp);
        avatarView = itemView.findViewById(R.id.a_g);
    }
}
