/*
 * Wraps one TopicOfJLQView item and gives it the path from the constructor.
 */
package com.evrodor.module.circle.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.circle.weight.TopicOfJLQView;
import com.evrodor.yeemiao.R;

public class JLQTopicViewHolder extends RecyclerView.ViewHolder{
    public TopicOfJLQView jlqView;
    public JLQTopicViewHolder(View itemView, UrlBuilder path) {
        super(itemView);
        jlqView = itemView.findViewById(R.id.ahi);
        // The path is set once here, so every item later bound to this holder reuses the same
        // path.
        jlqView.setPath(path);
    }
}
