/*
 * Holds one topic item's remote icon, name and description views, looked up once when the holder
 * is built.
 */
package com.evrodor.module.circle.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.umeng.R;

public class TopicIconViewHolder extends RecyclerView.ViewHolder {
    public RemoteImageView iconView;
    public TextView nameView;
    public TextView descView;
    public TopicIconViewHolder(View itemView) {
        super(itemView);
        // The icon id is resolved from com.umeng.R, while the other two ids come from the fully
        // qualified app R class.
        iconView = (RemoteImageView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(com.evrodor.yeemiao.R.id.a0s);
        descView = (TextView) itemView.findViewById(com.evrodor.yeemiao.R.id.lb);
    }
}
