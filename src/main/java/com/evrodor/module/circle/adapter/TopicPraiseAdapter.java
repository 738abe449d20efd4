/*
 * A praise list for a topic, with a topic header row bound to the topic and a sticky header
 * showing how many users took part. It relies on PraiseBaseAdapter for toggling praise and opening
 * posts, and adds analytics events with the item and topic ids. Opening a post goes straight to
 * its detail through CircleRouter.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.widget.TextViewHolder;
import com.evrodor.module.circle.viewholder.TopicDetailViewHolder;
import com.evrodor.yeemiao.R;

/**
 * 话题表扬的列表
 */
public class TopicPraiseAdapter extends PraiseBaseAdapter implements StickyHeaderAdapter<TextViewHolder> {
    private Activity activity;
    private long topicId;
    private TopicDetail topic;

    @Override
    public TextViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
        return createHeaderViewHolder(parent, headerId);
    }

    @Override
    public void bindHeaderHolder(TextViewHolder holder, int position) {
        bindHeaderViewHolder(holder, position);
    }

    public TopicPraiseAdapter(Activity activity, long topicId, TopicDetail topic) {
        super(activity);
        this.activity = activity;
        this.topicId = topicId;
        this.topic = topic;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // More items are loaded only once a topic is present.
        return topic != null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup p) {
        return new TopicDetailViewHolder(inflate(R.layout.qa, p));
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object object) {
        TopicDetailViewHolder topicDetailViewHolder = (TopicDetailViewHolder) holder;
        // Binds the topic data only; unlike TopicDetailAdapter, no button listeners are set here.
        topicDetailViewHolder.bind(activity, topic);
    }

    @Override
    protected void togglePraise(JLQData item) {
        super.togglePraise(item);
        // isPraise is read after the parent's togglePraise has run, and the event name is chosen
        // from that value.
        if (!item.isPraise) {
            Analytics.trackEventWithTwoValues("forum_themet_thumb_c",
                    item.id,
                    topicId);
        } else {
            Analytics.trackEventWithTwoValues("forum_themet_thumb_cancer_c",
                    item.id,
                    topicId);
        }
    }

    @Override
    protected void openDetailWithKeyboard(JLQData item) {
        super.openDetailWithKeyboard(item);
        // Logged after the parent has opened the detail.
        Analytics.trackEventWithTwoValues("forum_themet_c",
                item.id,
                topicId);
    }

    public TextViewHolder createHeaderViewHolder(ViewGroup parent, long headerId) {
        return new TextViewHolder(inflate(R.layout.q_, parent));
    }

    public void bindHeaderViewHolder(TextViewHolder holder, int position) {
        // Reads topic.joinNumber, so topic must be set before the sticky header is bound.
        holder.textView.setText(String.format("%s位用户参与", topic.joinNumber));
    }

    @Override
    protected void openDetailWithPost(JLQData item) {
        // Replaces the parent's handling and opens the post detail for the item id.
        CircleRouter.openDetail(activity, item.id);
    }

    @Override
    public long getHeaderId(int position) {
        // Every position, including the first, shares header id 0; TopicDetailAdapter gives
        // position 0 the id -1 instead.
        return 0;
    }
}
