/*
 * A reply list for a topic page, whose first row is a topic header and whose other rows share one
 * sticky header showing how many users took part. bindHeader binds the topic to the header holder
 * and wires its two side buttons and its reason button; both side buttons log the click, show a
 * message if the topic cannot be commented on, and otherwise record the chosen side through
 * ForumManager. When a reply is bound, onReplyBound logs it and requests its sub-comments after
 * the last one already loaded.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.widget.CommentListAdapter;
import com.evrodor.module.base.widget.TextViewHolder;
import com.evrodor.module.circle.viewholder.TopicDetailViewHolder;
import com.evrodor.yeemiao.R;

/**
 * 话题详情的回复适配器
 */
public class TopicDetailAdapter extends ReplyAdapter implements StickyHeaderAdapter<TextViewHolder> {
    private Activity activity;
    private TopicDetail topic;
    private long topicId;
    /**
     * Optional; while it is null the reason button neither logs nor does anything.
     */
    private ReasonListener reasonListener;

    public interface ReasonListener {
        void onReasonClick();
    }

    /**
     * Forwards to createHeaderViewHolder so that subclasses override that method instead.
     */
    @Override
    public TextViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
        return createHeaderViewHolder(parent, headerId);
    }

    @Override
    public void bindHeaderHolder(TextViewHolder holder, int position) {
        bindHeaderViewHolder(holder, position);
    }

    public TopicDetailAdapter(Activity activity, long topicId, TopicDetail topic) {
        this.activity = activity;
        this.topicId = topicId;
        this.topic = topic;
    }

    public void setReasonListener(ReasonListener reasonListener) {
        this.reasonListener = reasonListener;
    }

    @Override
    public int getExtraResId(Reply item) {
        // -1 is passed as the type when the reply has no feedUser.
        return ReactionBinder.iconResource(item.feedUser != null ? item.feedUser.fromType : -1,
                1, false);
    }

    @Override
    public int getIconResId(Reply item) {
        return ReactionBinder.iconResource(item.user != null ? item.user.fromType : -1,
                1, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup p) {
        // Builds the topic header row, not a reply row.
        return new TopicDetailViewHolder(inflate(R.layout.qa, p));
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object object) {
        TopicDetailViewHolder topicDetailViewHolder = (TopicDetailViewHolder) holder;
        topicDetailViewHolder.bind(activity, topic);

        topicDetailViewHolder.view1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null) {
                    // The click is logged before the canComment check, so clicks on a closed topic
                    // are logged too.
                    EventBuilder.create("forum_PKtheme_view_c")
                            .withId((Object) AccountManager.getInstance().getUser().getUserId())
                            .withType(topic.topicId)
                            .withPosition(1)
                            .send();
                    if (!topic.canComment) {
                        ToastUtils.showToast(R.string.dj);
                        return;
                    }
                    // 发表评论支持表现
                    ForumManager.getInstance().recordTopicViewData(activity, topic.topicId, 1, topic.view1Text,
                            topic.view1Count, topic.view2Count, topic.joinNumber, topic.view1Text, topic.view2Text);
                }
            }
        });

        topicDetailViewHolder.view2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null) {
                    // Same as the first button, but logs position 2 and records side 2 with
                    // view2Text.
                    EventBuilder.create("forum_PKtheme_view_c")
                            .withId((Object) AccountManager.getInstance().getUser().getUserId())
                            .withType(topic.topicId)
                            .withPosition(2)
                            .send();
                    if (!topic.canComment) {
                        ToastUtils.showToast(R.string.dj);
                        return;
                    }
                    // 发表评论支持表现
                    ForumManager.getInstance().recordTopicViewData(activity, topic.topicId, 2, topic.view2Text,
                            topic.view1Count, topic.view2Count, topic.joinNumber, topic.view1Text, topic.view2Text);
                }
            }
        });

        topicDetailViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reasonListener != null) {
                    Analytics.trackEventWithTwoValues("forum_PKtheme_reason_c",
                            AccountManager.getInstance().getUser().getUserId(),
                            topic.topicId);
                    reasonListener.onReasonClick();
                }
            }
        });
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // More replies are loaded only once a topic is present.
        return topic != null;
    }

    public TextViewHolder createHeaderViewHolder(ViewGroup parent, long headerId) {
        return new TextViewHolder(inflate(R.layout.q_, parent));
    }

    public void bindHeaderViewHolder(TextViewHolder holder, int position) {
        // Reads topic.joinNumber, so topic must be set before the sticky header is bound.
        holder.textView.setText(String.format("%s位用户参与", topic.joinNumber));
    }

    @Override
    public long getHeaderId(int position) {
        // Position 0, the topic header row, gets id -1, while every reply gets 0 and so they all
        // share one sticky header.
        if (position <= 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public void onReplyBound(Reply item, int position, int state) {
        Analytics.trackEventWithTwoValues("forum_themec_allcomment_c",
                item.id,
                topicId);

        // Stays null when the reply has no sub-comments loaded; otherwise it takes the id of the
        // last loaded one, which is passed to the request.
        Long lastCommentId = null;
        // 之前有拉取过评论
        if (item.feedCommentList != null && item.feedCommentList.size() > 0) {
            lastCommentId = item.feedCommentList.get(item.feedCommentList.size() - 1).id;
        }
        // pageSize comes from the parent adapter, and the callback receives this adapter and the
        // reply.
        ForumApi.getSubComments(activity, topicId, item.id, lastCommentId, pageSize,
                new CommentListAdapter.ReplyLoadCallback<Reply>(this, item) {
                });
    }

}
