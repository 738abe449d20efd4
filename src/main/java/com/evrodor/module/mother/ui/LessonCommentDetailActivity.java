/*
 * Shows one lesson comment as a header row and pages through its replies, letting the user answer
 * either the comment or a reply row they tap. initViews reads the comment from the intent and then
 * builds the adapter, whose header is that comment mapped to a Reply and whose paging requests go
 * to onPagerLoad. replyId is state shared by the input callbacks: it starts as the comment id,
 * onCommentClick points it at a tapped reply, onCancel restores it, and onSubmit sends the text to
 * whichever id it holds at that moment.
 */
package com.evrodor.module.mother.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.lesson.CommentReplyMapper;
import com.evrodor.module.base.model.lesson.LessonCommentApi;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.ArticleFeedAdapter;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.ui.ReplyDetailActivity;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程评论的回复详情页
 */
@Route(path = "/mother/microClassDetail/comment/detail")
public class LessonCommentDetailActivity extends ReplyDetailActivity implements PagerListener, ReplyAdapter.OnCommentClickListener {

    /**
     * Target of the next submitted reply; it equals comment.id unless a row was tapped after the
     * last cancel.
     */
    private long replyId;
    private LessonComment comment;
    private LessonCommentAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The comment comes only from the "comment" serializable extra; without it there is
        // nothing to show, so the screen finishes before any adapter is built.
        comment = (LessonComment) getIntent().getSerializableExtra("comment");
        if (comment == null) {
            finish();
            return;
        }
        replyId = comment.id;
        // The empty layout stays up until a page arrives; the success branch of onPagerLoad hides
        // it.
        replyList.getEmptyView().showEmptyLayout();
        keyBoard.setVisibility(View.VISIBLE);

        setupAdapter();
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        keyBoard.hideEmojiBoard();
    }

    private void setupAdapter() {
        commentAdapter = new LessonCommentAdapter();
        replyList.setAdapterWithEmpty(commentAdapter, null);
        // The header passes null where page items pass the parent comment.
        commentAdapter.setHeader(CommentReplyMapper.buildReply(comment, null, null));
        commentAdapter.setPagerListener(this);
        commentAdapter.setCommentListener(this);
        // Both listeners are attached before refresh, so the load started here has a pager
        // listener to call.
        commentAdapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType type, int from, int pageSize) {
        // The request always uses the header comment's id, not replyId, so the list shows the
        // replies under the top comment; from and pageSize pass through unchanged.
        LessonCommentApi.loadFeedComments(this, comment.id, from, pageSize, new TypedApiCallback<List<LessonComment>>() {
            @Override
            public void onSuccess(ApiResponse<List<LessonComment>> response) {
                replyList.getEmptyView().hide();
                List<Reply> replies = new ArrayList<>();
                // A null data list still reaches loadData as an empty list, so the adapter closes
                // this load of the given type.
                if (response.getData() != null) {
                    Reply feedAdapter;
                    for (LessonComment comment : response.getData()) {
                        // The loop variable hides the field, so the parent comment has to be
                        // reached through the qualified this.
                        feedAdapter = CommentReplyMapper.buildReply(comment, LessonCommentDetailActivity.this.comment, null);
                        replies.add(feedAdapter);
                    }
                }
                commentAdapter.loadData(type, replies);
            }

            @Override
            public void onError(ApiException e) {
                commentAdapter.onLoadError(type, e.getDetail());
            }
        });
    }

    @Override
    public void onCommentClick(Reply reply) {
        // Later submits go to this reply until onCancel resets replyId; the hint becomes "回复"
        // followed by the nickname and a colon.
        replyId = reply.id;
        keyBoard.setHint(String.format("回复%s:", reply.user.nickName));
        keyBoard.resetState();
    }

    @Override
    public void onSubmit(String text, String hash) {
        // Posts under the course id with replyId as the target; on success the new reply is
        // inserted at index 0 of the adapter.
        LessonCommentApi.sendComment(this, text, comment.courseId, replyId, new TypedApiCallback<LessonComment>() {
            @Override
            public void onSuccess(ApiResponse<LessonComment> response) {
                commentAdapter.insertItem(0, CommentReplyMapper.buildReply(response.getData(), LessonCommentDetailActivity.this.comment, null));
                replyList.getLazyListView().scrollToPosition(-1);
            }
        });
        // The emoji board is hidden at once, without waiting for the server.
        keyBoard.hideEmojiBoard();
    }

    @Override
    public void onCancel(String text, String hash) {
        keyBoard.setTag(null);
        // Restores the default target and hint, so a cancelled reply-to-reply falls back to
        // answering the top comment.
        replyId = comment.id;
        keyBoard.setHint(R.string.e7);
    }

    @Override
    public void onShow() {

    }

    /**
     * Header and content rows share one view holder type, and the header is drawn with bindReply.
     */
    private class LessonCommentAdapter extends ArticleFeedAdapter {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            return createContentViewHolder(viewGroup);
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder baseViewHolder, Object o) {
            bindReply((ArticleViewHolder) baseViewHolder, (Reply) o);
        }

        @Override
        public int getExtraResId(Reply reply) {
            // The extra icon follows the fromType of feedUser, and -1 when that is absent;
            // getIconResId does the same with the author.
            int fromType = reply.feedUser != null ? reply.feedUser.fromType : -1;
            return ReactionBinder.iconResource(fromType, 0, false);
        }

        @Override
        public int getIconResId(Reply reply) {
            int fromType = reply.user != null ? reply.user.fromType : -1;
            return ReactionBinder.iconResource(fromType, 0, false);
        }

        @Override
        public ArticleViewHolder createContentViewHolder(ViewGroup parent) {
            final View inflate = inflate(R.layout.no, parent);
            inflate.findViewById(R.id.apn).setOnClickListener(this);//查看该课程
            // The handler passes the adapter's header, so onCommentClick receives the header's
            // Reply whichever row was tapped.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyCommentClicked((Reply) header);
                }
            });
            return new ArticleViewHolder(inflate);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.apn) {
                // Opens the course by the outer comment's courseCode; clicks on other views go to
                // the superclass.
                MotherRouter.openResolvedPage(v.getContext(), comment.courseCode, false);
            } else {
                super.onClick(v);
            }
        }

        public void bindReply(ArticleViewHolder vh, Reply reply) {
            vh.commentCount.setText(null);
            // Converts yyyy-MM-dd HH:mm:ss to MM-dd HH:mm, dropping the year and the seconds.
            vh.publishTime.setText(DateUtils2.convertDateFormat(reply.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
            vh.avatar.loadUrl(reply.user.avatar, R.drawable.s7);
            if (reply.user.isVip) {
                // For VIP users the drawable from vipResId is appended to the name as an image
                // span.
                CharSequence nickName = StringUtils.appendImageSpan(reply.user.name, vh.authorName.getResources().getDrawable(reply.user.vipResId));
                vh.authorName.setText(nickName);
            } else {
                vh.authorName.setText(reply.user.name);
            }
            vh.contentText.setMText(reply.content);
            // Only the avatar, name, time and text stay visible; the share, image, like and praise
            // views are hidden and the comment count is cleared.
            vh.shareCount.setVisibility(View.GONE);
            vh.imageGrid.setVisibility(View.GONE);
            vh.likeCount.setVisibility(View.GONE);
            vh.praiseView.setVisibility(View.GONE);
        }
    }
}
