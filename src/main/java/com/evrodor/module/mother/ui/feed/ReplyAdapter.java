/*
 * Loads further replies under a feed comment when its reply row is bound, and picks user icons
 * from each reply's user types. onReplyBound pages with a cursor taken from the last loaded
 * comment and passes the results to FeedCommentLoadCallback. That callback flags the comment as
 * loading, appends the replies on success or clears the expand flag on error, and then drops its
 * references.
 */
package com.evrodor.module.mother.ui.feed;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.widget.CommentListAdapter;

import java.util.List;

public class ReplyAdapter extends com.evrodor.module.base.ui.ReplyAdapter {
    /**
     * Feed whose comment replies are requested.
     */
    private long feedId;

    public ReplyAdapter(long feedId) {
        this.feedId = feedId;
    }

    @Override
    public int getExtraResId(Reply reply) {
        // Falls back to type -1 when the reply has no feed user.
        return ReactionBinder.iconResource(reply.feedUser != null ? reply.feedUser.fromType : -1, 0, false);
    }

    @Override
    public int getIconResId(Reply reply) {
        return ReactionBinder.iconResource(reply.user != null ? reply.user.fromType : -1, 0, false);
    }

    @Override
    public void onReplyBound(Reply reply, int position, int pageSize) {
        Long cursor = null;
        // The cursor is the id of the last comment already loaded. When none is loaded it stays
        // null, which asks for the first page.
        if (reply.feedCommentList != null && reply.feedCommentList.size() > 0) {
            cursor = reply.feedCommentList.get(reply.feedCommentList.size() - 1).id;
        }
        // The callback is built while the arguments are evaluated, so its constructor marks the
        // comment as loading and refreshes the list before the request goes out.
        ArticleApi.getCommentReplies(feedId, cursor, pageSize, reply.id, new FeedCommentLoadCallback(this, reply));
    }

    public static class FeedCommentLoadCallback extends TypedApiCallback<ResultCommentList> {
        private CommentListAdapter view;
        private Comment comment;

        @Override
        public void onSuccess(ApiResponse<ResultCommentList> o) {
            handleResult(o);
        }

        FeedCommentLoadCallback(CommentListAdapter view, Comment comment) {
            this.view = view;
            this.comment = comment;
            this.comment.expandIfLoadOK = true;
            this.comment.loadingMoreFeedComment = true;
            this.view.notifyDataSetChanged();
        }

        public void handleResult(ApiResponse<ResultCommentList> apiResponse) {
            this.comment.loadingMoreFeedComment = false;
            ResultCommentList resultCommentList = apiResponse.getData();
            this.view.appendReplies(comment, (List) resultCommentList.comments, true);
            // References are cleared so the finished request no longer holds the adapter or the
            // comment; each callback handles one response.
            this.view = null;
            this.comment = null;
        }

        @Override
        public void onError(ApiException exception) {
            super.onError(exception);
            // On failure the comment must not expand, so both flags are reset and the list is
            // redrawn.
            this.comment.expandIfLoadOK = false;
            this.comment.loadingMoreFeedComment = false;
            this.view.notifyDataSetChanged();
            this.view = null;
            this.comment = null;
        }
    }
}
