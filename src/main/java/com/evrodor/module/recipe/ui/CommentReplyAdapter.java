/*
 * Loads and shows more replies under one comment in a reply list. onReplyBound asks RecipeApi for
 * the next page after the last reply already held. It passes a ReplyLoadCallback that marks the
 * comment as loading and redraws at once. On success the callback appends the page; on error it
 * clears the flags and redraws. The icon methods and bindReplyViewHolder adjust each reply row:
 * icons come from the user types, and the reply control is shown only on the viewer's own replies.
 */
package com.evrodor.module.recipe.ui;

import android.view.View;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.recipe.RecipeApi;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.widget.CommentListAdapter;

public class CommentReplyAdapter extends ReplyAdapter {
    /**
     * Parent comment id, sent with every reply page request.
     */
    private long commentId;

    CommentReplyAdapter(long commentId) {
        this.commentId = commentId;
    }

    @Override
    public int getExtraResId(Reply reply) {
        // Without a feedUser the type passed on is -1, and ReactionBinder picks the icon for that
        // value.
        int type = reply.feedUser != null ? reply.feedUser.fromType : -1;
        return ReactionBinder.iconResource(type, 0, false);
    }

    @Override
    public int getIconResId(Reply reply) {
        int type = reply.user != null ? reply.user.fromType : -1;
        return ReactionBinder.iconResource(type, 0, false);
    }

    @Override
    public void onReplyBound(Reply reply, int expandDefault, int pageSize) {
        // Paging cursor: it stays null when no replies are loaded yet, or else it is the id of the
        // last one. For replies with ids [5, 9, 14] the next page is requested after 14.
        Long lastId = null;
        if (reply.feedCommentList != null && reply.feedCommentList.size() > 0) {
            lastId = reply.feedCommentList.get(reply.feedCommentList.size() - 1).id;
        }

        RecipeApi.fetchCommentReplies(commentId, lastId, pageSize, reply.id, new ReplyLoadCallback(this, reply));


    }

    public static class ReplyLoadCallback extends TypedApiCallback<ResultCommentList> {
        private CommentListAdapter commentView;
        private Comment comment;

        ReplyLoadCallback(CommentListAdapter commentView, Comment comment) {
            this.commentView = commentView;
            this.comment = comment;
            // Both flags are set before the request returns, and the whole adapter is redrawn at
            // once so the row can show its loading state.
            comment.expandIfLoadOK = true;
            comment.loadingMoreFeedComment = true;
            commentView.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(ApiResponse<ResultCommentList> response) {
            comment.loadingMoreFeedComment = false;
            ResultCommentList result = response.getData();

            commentView.appendReplies(comment, result.comments, true);
            // A callback handles one response, then clears these references so it no longer holds
            // the adapter or the comment.
            commentView = null;
            comment = null;

        }

        @Override
        public void onError(final ApiException e) {
            super.onError(e);
            // This path never calls appendReplies, so expansion is cancelled along with loading
            // and the list is redrawn here.
            comment.expandIfLoadOK = false;
            comment.loadingMoreFeedComment = false;
            commentView.notifyDataSetChanged();
            commentView = null;
            comment = null;
        }
    }

    @Override
    protected void bindReplyViewHolder(ReplyViewHolder viewHolder, Reply reply, boolean first) {
        super.bindReplyViewHolder(viewHolder, reply, first);
        if (reply.isSelf ) {
            viewHolder.replyView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.replyView.setVisibility(View.GONE);
        }


    }
}
