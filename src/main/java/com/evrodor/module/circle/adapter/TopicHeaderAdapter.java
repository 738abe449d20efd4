/*
 * A TopicReplyAdapter that inflates the same kh layout for both the topic header row and the
 * sticky header, and overrides both header bind methods with empty bodies. As a result neither
 * header shows topic data, and the side and reason buttons that TopicDetailAdapter wires in
 * bindHeader get no listeners here.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.widget.TextViewHolder;
import com.evrodor.module.circle.viewholder.TopicDetailViewHolder;
import com.evrodor.yeemiao.R;

public class TopicHeaderAdapter extends TopicReplyAdapter implements StickyHeaderAdapter<TextViewHolder> {

    /**
     * Forwards the StickyHeaderAdapter header callbacks to the named create/bind methods so subclasses override
     * those.
     */
    @Override
    public TextViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
        return createHeaderViewHolder(parent, headerId);
    }

    @Override
    public void bindHeaderHolder(TextViewHolder holder, int position) {
        bindHeaderViewHolder(holder, position);
    }

    public TopicHeaderAdapter(Activity activity, long topicId, TopicDetail topic) {
        super(activity, topicId, topic);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup p) {
        // TopicReplyAdapter's version would also store this view as contentView; this override
        // does not, so getContentView keeps returning null.
        return new TopicDetailViewHolder(inflate(R.layout.kh, p));
    }

    @Override
    public TextViewHolder createHeaderViewHolder(ViewGroup parent, long headerId) {
        return new TextViewHolder(inflate(R.layout.kh, parent));
    }

    /**
     * Left empty, so the header row is never bound to the topic and its buttons get no click
     * listeners.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object object) {

    }

    /**
     * Left empty, so the sticky header does not read topic and shows the inflated layout
     * unchanged.
     */
    @Override
    public void bindHeaderViewHolder(TextViewHolder holder, int position) {

    }
}
