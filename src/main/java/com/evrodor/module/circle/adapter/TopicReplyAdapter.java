/*
 * A TopicDetailAdapter that keeps a reference to the topic header view it last inflated, exposed
 * through getContentView. After the parent binds each reply, it shows one of two extra icons for
 * view types 1 and 2 and hides the icon for any other type.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.widget.TextViewHolder;
import com.evrodor.module.circle.viewholder.TopicDetailViewHolder;
import com.evrodor.yeemiao.R;

/**
 * 话题回复
 */
public class TopicReplyAdapter extends TopicDetailAdapter implements StickyHeaderAdapter<TextViewHolder> {

    /**
     * Null until createViewHolder first runs, then replaced by the view from each later call.
     */
    private View contentView;

    public TopicReplyAdapter(Activity activity, long topicId, TopicDetail topic) {
        super(activity, topicId, topic);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup p) {
        contentView = inflate(R.layout.qa, p);
        return new TopicDetailViewHolder(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    protected void bindReplyViewHolder(ReplyAdapter.ReplyViewHolder holder, Reply item, boolean addCommentEnabled) {
        super.bindReplyViewHolder(holder, item, addCommentEnabled);

        // Type 1 shows drawable dj and type 2 shows di; every other type hides the icon, so a
        // recycled holder does not keep the icon from the reply it showed before.
        if (item.viewType == 1) {
            holder.extraIconView.setVisibility(View.VISIBLE);
            holder.extraIconView.setImageResource(R.drawable.dj);
        } else if (item.viewType == 2) {
            holder.extraIconView.setVisibility(View.VISIBLE);
            holder.extraIconView.setImageResource(R.drawable.di);
        } else {
            holder.extraIconView.setVisibility(View.GONE);
        }
    }

}
