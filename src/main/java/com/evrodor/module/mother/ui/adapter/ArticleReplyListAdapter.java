/*
 * Lists the replies to one article, picks each reply's user icons and pages in the nested feed
 * comments under a reply. loadMoreFeedComments finds the last nested comment already loaded and
 * asks AdvertisementApi for the next page, handing the response to
 * FeedArticleCommentResponseListener. That listener flags the parent comment as loading and
 * expanding as soon as it is created. It then either appends the new comments through the adapter
 * or clears both flags and refreshes the list.
 */
package com.evrodor.module.mother.ui.adapter;

import android.app.Activity;

import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultArticleCommentList;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.ui.ReplyListAdapter;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.widget.CommentAdapter;

import java.util.List;

public class ArticleReplyListAdapter extends ReplyListAdapter {

    /**
     * Article whose comments are fetched; it is sent with every paging request.
     */
    private long articleId;

    public ArticleReplyListAdapter(Activity activity, long articleId, PtrLazyListView lazyListView) {
        super(activity, lazyListView);
        this.articleId = articleId;
    }

    public ArticleReplyListAdapter(Activity activity, long articleId) {
        // Passes null for all three remaining base-class arguments instead of a list view.
        super(activity, null, null, null);
        this.articleId = articleId;
    }

    @Override
    public int getFeedUserIcon(Reply comment) {
        // A missing feed user maps to type -1 before the icon resource is looked up.
        return ReactionBinder.iconResource(comment.feedUser != null ? comment.feedUser.fromType : -1, 0, false);
    }

    @Override
    public int getUserIcon(Reply comment) {
        return ReactionBinder.iconResource(comment.user != null ? comment.user.fromType : -1, 0, false);
    }

    @Override
    public void loadMoreFeedComments(Reply comment, int pageSize, int pageNo) {
        // lastId is the id of the last nested comment already loaded, or null when none are; e.g.
        // with nested ids 5, 8 and 12 loaded, the request carries 12.
        Long lastId = null;
        if (comment.feedCommentList != null && comment.feedCommentList.size() > 0) {
            lastId = comment.feedCommentList.get(comment.feedCommentList.size() - 1).id;
        }
        AdvertisementApi.getFeedArticleComments(activity, articleId, lastId, pageNo, comment.id, new FeedArticleCommentResponseListener<>(this, comment));
    }

    public static class FeedArticleCommentResponseListener<T extends ResultArticleCommentList> extends TypedApiCallback<ResultArticleCommentList> {

        private CommentAdapter adapter;
        private Comment comment;

        public FeedArticleCommentResponseListener(CommentAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
            // Both flags are set and the list redrawn when the request is made, so the loading
            // state shows before any response arrives.
            this.comment.expandIfLoadOK = true;
            this.comment.loadingMoreFeedComment = true;
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(ApiResponse<ResultArticleCommentList> apiResponse) {
            comment.loadingMoreFeedComment = false;
            ResultArticleCommentList resultList = apiResponse.getData();
            adapter.addFeedComments(comment, (List) resultList.comments, true);
            // Both references are dropped once the response is handled, so the listener no longer
            // holds the adapter or the comment.
            adapter = null;
            comment = null;
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            // On failure the comment is not expanded and its loading state is cleared, and the
            // adapter is refreshed directly here because no comments are added.
            comment.expandIfLoadOK = false;
            comment.loadingMoreFeedComment = false;
            adapter.notifyDataSetChanged();
            adapter = null;
            comment = null;
        }

    }
}
