/*
 * Binds a forum post as the header of an article feed, with its replies handled by
 * ArticleFeedAdapter and ReplyAdapter. createContentViewHolder wires every click listener once per
 * holder, and those listeners read the base class's currentPost at click time instead of a value
 * captured at bind time. bindPost fills the header from a JLQData and consumes the one-shot
 * pendingPraiseAnim flag that skipNextPraiseAnim sets. onReplyBound fetches a reply's next page of
 * sub-comments, continuing from the last sub-comment already loaded.
 */
package com.evrodor.module.circle.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultType;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.ui.ArticleFeedAdapter;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.widget.CommentListAdapter;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.main.widget.MyRadioButton;
import com.evrodor.yeemiao.R;

public class ForumPostAdapter extends ArticleFeedAdapter {


    /**
     * Read once in the constructor, so a later change of account is not seen by this adapter;
     * bindPost checks it for null before comparing it with the author's id.
     */
    private Long currentUserId;

    /**
     * Passed to styleHelpfulButton by the next bindPost and then cleared, so each call to
     * skipNextPraiseAnim affects exactly one header bind.
     */
    private boolean pendingPraiseAnim = false;

    public ForumPostAdapter() {
        currentUserId = AccountManager.getInstance().getUser().getUserId();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createContentViewHolder(parent);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder headerHolder, Object header) {
        // The header must be a JLQData and its holder an ArticleViewHolder; anything else fails
        // the casts with a ClassCastException.
        bindPost((ArticleViewHolder) headerHolder, (JLQData) header);
    }

    @Override
    public void onCommentAction(Comment comment, int sceneType, int page) {
        // Comment actions are forwarded to onReplyBound, so the comment passed here must be a
        // Reply.
        onReplyBound((Reply) comment, sceneType, page);
    }


    /**
     * Set through setTopicId and sent only as an extra value with the link-forward and
     * load-all-comments analytics events.
     */
    private long topicId;

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    @Override
    public int getExtraResId(Reply reply) {
        // Uses -1 as the type when the reply has no feedUser, and the same fallback applies to
        // reply.user in getIconResId.
        return ReactionBinder.iconResource(reply.feedUser != null ? reply.feedUser.fromType : -1, 1, false);
    }

    @Override
    public int getIconResId(Reply reply) {
        return ReactionBinder.iconResource(reply.user != null ? reply.user.fromType : -1, 1, false);
    }

    public void bindPost(final ArticleFeedAdapter.ArticleViewHolder holder, JLQData data) {
        // commentCount receives the post's city text here, and further down likeCount receives the
        // comment count, shareCount the hot label and viewCount the isSelf flag.
        holder.commentCount.setText(data.cityText);

        holder.itemView.setOnClickListener(this);

        // Produces "<formatted createTime> · <readNumber via formatWan>浏览", so the creation time
        // and the read count share one view.
        holder.publishTime.setText(String.format("%1$s · %2$s浏览",
                DateUtils2.formatTimestamp(data.createTime),
                NumberFormatUtils.formatWan(data.readNumber)));
        if (data.user != null) {
            holder.avatar.loadUrl(data.user.avatar, R.drawable.s7);
            holder.avatar.setTag(R.id.a5q, data.user);
            ReactionBinder.setIconForType(holder.badgeIcon, data.user.fromType, 1, false);
            holder.authorName.setText(data.user.nickName);
        } else {
            holder.authorName.setText("匿名");
            holder.avatar.setImageResource(R.drawable.s7);
        }
        // The title is also limited to one line and to width kk in createContentViewHolder;
        // applying both again here keeps every bind consistent.
        holder.titleText.setMaxLines(1);
        holder.titleText.setMaxWidth(holder.titleText.getResources().getDimensionPixelSize(R.dimen.kk));

        holder.titleText.setMText(data.subjectTitle);
        holder.contentText.setMText(data.content);
        if (data.imgs != null && data.imgs.length > 0) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imageGrid.setDateSource(data.imgs);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }
        // Hot posts get a label that depends on the author: "热门" when the author is a VIP, "精华"
        // otherwise, including posts with no user.
        if (data.isHot) {
            if (data.user != null && data.user.isVip) {
                holder.shareCount.setText("热门");
            } else {
                holder.shareCount.setText("精华");
            }
            holder.shareCount.setVisibility(View.VISIBLE);
        } else {
            holder.shareCount.setVisibility(View.GONE);
        }
        if (data.isSelf) {
            holder.viewCount.setVisibility(View.VISIBLE);
        } else {
            holder.viewCount.setVisibility(View.GONE);
        }
        // A missing stats object counts as zero praises and, below, as zero comments.
        int impressCount = data.stats == null ? 0 : data.stats.praiseQty;
        ReactionBinder.styleHelpfulButton((MyRadioButton) holder.praiseView, data.isPraise, impressCount, pendingPraiseAnim);
        // Reset straight after use so the flag never carries over to a later bind.
        pendingPraiseAnim = false;

        int reviewCount = data.stats == null ? 0 : data.stats.commentQty;
        ReactionBinder.setCountText(holder.likeCount, reviewCount);

        // 设置标签
        if (!TextUtils.isEmpty(data.categoryName)) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText(data.categoryName);
            // The category id is also stored on the view, but the click handler reads the id from
            // currentPost.
            holder.categoryView.setTag(R.id.gz, data.categoryId);
            holder.categoryView.setClickable(true);
        } else {
            holder.categoryView.setVisibility(View.GONE);
            holder.categoryView.setClickable(false);
        }
        // The follow tag is shown only when the current user id is known, the post has an author,
        // the author is someone else and is not already followed.
        if (currentUserId != null && data.user != null && !currentUserId.equals(data.user.id) && !data.user.isFollow) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the one-shot flag that bindPost hands to styleHelpfulButton on its next call and then
     * clears.
     */
    public void skipNextPraiseAnim() {
        pendingPraiseAnim = true;
    }

    @Override
    public ArticleFeedAdapter.ArticleViewHolder createContentViewHolder(ViewGroup parent) {
        ArticleViewHolder holder = super.createContentViewHolder(parent);
        holder.titleText.setMaxLines(1);
        holder.titleText.setMaxWidth(parent.getResources().getDimensionPixelSize(R.dimen.kk));
        // Reports an analytics event only for topic link spans whose type is 13, pairing the id
        // parsed from the span's value with this adapter's topicId.
        holder.contentText.setForwardListener(new ContentTextView.ForwardListener() {
            @Override
            public void onForward(WebNavigator.Target link) {
                if (link instanceof WebNavigator.TopicLinkSpan) {
                    WebNavigator.TopicLinkSpan span = (WebNavigator.TopicLinkSpan) link;
                    if (span.type == 13) {
                        Analytics.trackEvent("forum_detail_theme_c", WebNavigator.parseTopicId(span.value), topicId);
                    }
                }
            }
        });

        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name depends on isPraise before the toggle, and it is sent before the
                // phone check, so it is logged even when that check stops the toggle.
                if (!((JLQData) currentPost).isPraise) {
                    EventBuilder.create("forum_detail_thumb_c")
                            .withId((Object) ((JLQData) currentPost).id)
                            .withMsgId(((JLQData) currentPost).topicId)
                            .send();
                } else {
                    EventBuilder.create("forum_detail_thumb_cancer_c")
                            .withId((Object) ((JLQData) currentPost).id)
                            .withMsgId(((JLQData) currentPost).topicId)
                            .send();

                }
                if (!User.checkUserPhone(v.getContext())) {
                    return;
                }
                // The view's context is cast to Activity, so this holder must be inflated within
                // an Activity.
                ForumManager.getInstance().togglePraiseTopic((Activity) v.getContext(), (JLQData) currentPost, ((JLQData) currentPost).topicId);
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Reply.User user = (Reply.User) v.getTag(R.id.a5q);
                if (user != null) {
                    MoreRouter.openMyHomePage(v.getContext(), user.id, false);
                }
            }
        });

        holder.categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A categoryId of -1 disables navigation; otherwise two analytics events are
                // logged and the category list opens with the post's category id, name and level.
                if (((JLQData) currentPost).categoryId != -1) {
                    Analytics.trackEvent("forum_detail_lable_c",
                            ((JLQData) currentPost).categoryId,
                            ((JLQData) currentPost).id);
                    AnalyticsTracker.logEvent("e0486", String.valueOf(((JLQData) currentPost).categoryId));
                    CircleRouter.openList(v.getContext(),
                            ((JLQData) currentPost).categoryId,
                            ((JLQData) currentPost).categoryName,
                            ((JLQData) currentPost).categoryLevel, false);
                }
            }
        });

        holder.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the post's author. The callback only shows a toast for success or
                // failure, so the tag view's visibility changes only when bindPost runs again.
                if (currentPost != null && ((JLQData) currentPost).user != null) {
                    ResultCallback callback = new ResultCallback<ResultType>() {
                        @Override
                        public void onSuccess(int accumulate, ResultType data, boolean success) {
                            ToastUtils.showToast(R.string.hl);
                        }

                        @Override
                        public void onFail(int errorNo, String msg) {
                            ToastUtils.showToast(msg);
                        }
                    };
                    FollowModel.getInstance().followUser(((JLQData) currentPost).user.id, callback);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The city line is hidden on every reply row after the base class has bound it.
        if (holder instanceof ReplyAdapter.ReplyViewHolder) {
            ReplyAdapter.ReplyViewHolder replyViewHolder = (ReplyAdapter.ReplyViewHolder) holder;
            replyViewHolder.cityView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReplyBound(Reply comment, int sceneType, int page) {
        // The cursor is the id of the last sub-comment already attached to the reply, or null when
        // none are loaded; for loaded ids [5, 9] it is 9.
        Long preCommentId = null;
        if (comment.feedCommentList != null && comment.feedCommentList.size() > 0) {
            preCommentId = comment.feedCommentList.get(comment.feedCommentList.size() - 1).id;
        }
        Analytics.trackEvent("forum_detail_allcomment_c", comment.id, topicId);
        // ReplyLoadCallback is given this adapter and the reply, so the fetched page is delivered
        // for that comment; the anonymous subclass adds no behaviour.
        ForumApi.getSubComments(comment.id, preCommentId, page, new CommentListAdapter.ReplyLoadCallback<Reply>(this, comment) {
        });
    }


}
