/*
 * Adapts the shared ReplyAdapter to article comments. It picks a user-type icon for each reply
 * and, when a comment's replies are bound, requests the next batch for the fixed articleId. The
 * request's callback marks the comment as loading and refreshes the list. On success it appends
 * the replies through appendReplies, and on failure it clears the flags; either way it then drops
 * its references.
 */
package com.evrodor.module.mother.ui.feed;

import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultArticleCommentList;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.widget.CommentListAdapter;

/**
 * Comment list of one article: top-level comments with their replies; more replies of a comment
 * are loaded for the article given at construction, after the last reply already shown.
 */
public class ArticleReplyAdapter extends ReplyAdapter {

    /**
     * Fixed for the adapter's lifetime. Every reply request is made for this article.
     */
    private final long articleId;

    public ArticleReplyAdapter(long articleId) {
        this.articleId = articleId;
    }

    @Override
    public int getExtraResId(Reply reply) {
        // A missing user maps to type -1 before the icon lookup.
        int type = reply.feedUser != null ? reply.feedUser.fromType : -1;
        return ReactionBinder.iconResource(type, 0, false);
    }

    @Override
    public int getIconResId(Reply reply) {
        // The same mapping as getExtraResId, but applied to the reply's own user rather than
        // feedUser.
        int type = reply.user != null ? reply.user.fromType : -1;
        return ReactionBinder.iconResource(type, 0, false);
    }

    @Override
    public void onReplyBound(Reply reply, int page, int pageSize) {
        // Null asks for the first replies; otherwise paging continues after the last loaded one.
        Long lastId = null;
        if (reply.feedCommentList != null && reply.feedCommentList.size() > 0) {
            // For example, with loaded replies whose ids are 5, 9 and 12, lastId is 12.
            lastId = reply.feedCommentList.get(reply.feedCommentList.size() - 1).id;
        }
        // The callback is built inside this call, and its constructor already marks the comment as
        // loading before the request is sent.
        AdvertisementApi.getFeedArticleComments(null, articleId, lastId, page, reply.id, new ReplyLoadCallback(this, reply));
    }

    /**
     * Static, so it holds only the adapter and comment passed in, and it releases both after a
     * single answer.
     */
    private static class ReplyLoadCallback extends TypedApiCallback<ResultArticleCommentList> {
        private CommentListAdapter adapter;
        private Comment comment;

        /**
         * Marks the comment as loading and refreshes at once, so the spinner shows before the
         * request completes.
         */
        ReplyLoadCallback(CommentListAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
            comment.expandIfLoadOK = true;
            comment.loadingMoreFeedComment = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(ApiResponse<ResultArticleCommentList> response) {
            comment.loadingMoreFeedComment = false;
            adapter.appendReplies(comment, response.getData().comments, true);
            // The references are dropped once used, so a finished request no longer holds the
            // adapter and the comment.
            adapter = null;
            comment = null;
        }

        @Override
        public void onError(ApiException e) {
            // Runs the base error handling first, then undoes the comment's loading state.
            super.onError(e);
            // On failure the comment is not expanded and the loading state is cleared.
            comment.expandIfLoadOK = false;
            comment.loadingMoreFeedComment = false;
            adapter.notifyDataSetChanged();
            adapter = null;
            comment = null;
        }
    }
}
