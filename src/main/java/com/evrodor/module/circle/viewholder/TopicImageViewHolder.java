/*
 * Holds one topic item's remote image and three text views: a label, a value and a count. It looks
 * them up once so an adapter can fill them when binding without searching the view tree again.
 */
package com.evrodor.module.circle.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

public class TopicImageViewHolder extends RecyclerView.ViewHolder {
    public RemoteImageView imageView;
    public TextView labelView;
    public TextView valueView;
    public TextView countView;

    public TopicImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.kp);
        labelView  = itemView.findViewById(R.id.lb);
        valueView  = itemView.findViewById(R.id.agh);
        countView = itemView.findViewById(R.id.mo);
    }
}
