/*
 * Holds direct references to the six child views of one article row, looked up once when the
 * holder is created. The adapter can then fill each row without searching the view tree again.
 */
package com.evrodor.module.grow.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

public class GrowArticleViewHolder extends RecyclerView.ViewHolder {
    public RemoteImageView avatar;
    public TextView titleText;
    public TextView subtitleText;
    public TextView dateText;
    public TextView tagText;
    public TextView countText;

    /**
     * Each lookup returns null if the inflated layout lacks that id, so a row layout used with
     * this holder must contain all six ids.
     */
    public GrowArticleViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.a8b);
        titleText = itemView.findViewById(R.id.a8k);
        subtitleText = itemView.findViewById(R.id.a8m);
        dateText = itemView.findViewById(R.id.a8l);
        tagText = itemView.findViewById(R.id.ow);
        countText = itemView.findViewById(R.id.abn);
    }
}
