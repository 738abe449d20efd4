/*
 * Keeps a comment thread as one flat list of rows for a pull-to-refresh RecyclerView, where each
 * top-level comment is followed by the replies currently shown under it. commentMap holds the
 * top-level comments by id, and a row counts as top-level only when it is the very object stored
 * there; any other row with a feedTopCommentId is a reply row. handlePageResult flattens page
 * results into that list, and appendReplies merges reply pages fetched through loadReplies and
 * ReplyLoadCallback. Clicks on a reply's load-more or collapse buttons switch a group between
 * showing previewCount replies and showing all loaded replies.
 */
package com.evrodor.module.base.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.PullRefreshListAdapter;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CommentListAdapter<HV extends RecyclerView.ViewHolder, H, V extends RecyclerView.ViewHolder, T extends Comment> extends PullRefreshListAdapter<HV, H, V, T> implements View.OnClickListener {

    /**
     * These match the 0 and 1 returned by getCommentItemType, which onCreateViewHolder uses to
     * choose the holder.
     */
    protected final int TYPE_COMMENT = 0;
    protected final int TYPE_REPLY = 1;

    /**
     * Every top-level comment received from page results, in arrival order; getLastComment reads
     * its tail.
     */
    private List<T> allComments = new ArrayList();
    private int bottomSpacing;
    protected Map<Long, T> commentMap = new HashMap<>();
    /**
     * Also the reply count at which a group's tail row shows the more-replies area.
     */
    private int previewCount = 3; //回复的预览数量
    /**
     * Page size for reply requests; a reply page with at least this many entries, for example 8 of
     * 8, marks that more replies may exist.
     */
    private int pageSize2 = 8;
    /**
     * Set from the size of the last top-level page and returned by hasMoreData.
     */
    private boolean hasMore = false;

    public CommentListAdapter() {
        bottomSpacing = YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.cf);
    }

    public void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }

    protected abstract void onCommentClick(T view);

    public void removeComment(T comment) {
        if (comment == null) {
            return;
        }
        //删除主贴，删除整个楼层
        Comment exititem = commentMap.get(comment.id);
        // This matches the stored top-level object itself, or any comment with that id and no
        // parent id; the whole group goes, with reply rows removed before the parent row and the
        // map entry dropped. Anything else is treated as a single reply.
        if (exititem != null && (exititem == comment || comment.feedTopCommentId == null)) {
            if (exititem.feedCommentList != null) {
                items.removeAll(exititem.feedCommentList);
            }
            items.remove(exititem);
            commentMap.remove(comment.id);
            notifyDataSetChanged();
            return;
        }

        //如果是回复，单独删除回复
        if (comment.feedTopCommentId != null) {
            Comment parent = commentMap.get(comment.feedTopCommentId);
            if (parent.feedCommentList != null) {
                parent.feedCommentList.remove(comment);
            }
        }
        items.remove(comment);
        notifyDataSetChanged();
    }

    /**
     * A reply goes to the front of its parent's reply list through appendReplies, which leaves
     * feedCommentPage and hasMoreFeedComment unchanged; a top-level comment is inserted just after
     * any header rows and scrolled into view.
     */
    public void addComment(T comment) {
        if (comment == null) {
            return;
        }
        if (comment.feedTopCommentId != null) {
            List topComments = new ArrayList();
            topComments.add(comment);

            appendReplies(commentMap.get(comment.feedTopCommentId), topComments, false);
            return;
        }
        int pos = getHeaderOffset();
        items.add(pos, comment);
        commentMap.put(comment.id, comment);
        notifyDataSetChanged();
        listView.scrollToPosition(pos);
        updateViewState();
    }

    /**
     * Number of leading rows that new top-level comments are inserted after; subclasses that show
     * rows before the comments override it.
     */
    protected int getHeaderOffset() {
        return 0;
    }

    /**
     * Merges a batch of replies into the comment's reply list, then lays out its rows again.
     * appendBottom marks a loaded reply page: the batch goes at the end and feedCommentPage
     * advances; otherwise the batch goes in front, as addComment needs. A null list only refreshes
     * the view.
     */
    public void appendReplies(Comment comment, List<Comment> list, boolean appendBottom) {
        if (comment == null) {
            return;
        }
        if (appendBottom) {
            // For example, 8 returned replies with pageSize2 of 8 means more may exist, while 5
            // means the last page was reached.
            comment.hasMoreFeedComment = list != null && list.size() >= pageSize2 ? true : false;
            comment.feedCommentPage++;
        }
        if (comment.feedCommentList == null) {
            comment.feedCommentList = new ArrayList();
        }
        if (list != null) {
            for (Comment replyComment : list) {
                replyComment.feedTopCommentId = comment.id;
                // Any earlier copy with the same id is removed, so the incoming object replaces
                // it; replies without an id are never deduplicated.
                if (replyComment.id != null) {
                    //去重
                    Iterator<Comment> it = comment.feedCommentList.iterator();
                    while (it.hasNext()) {
                        Comment oldComment = it.next();
                        if (replyComment.id.equals(oldComment.id)) {
                            it.remove();
                        }
                    }
                }
            }
            if (appendBottom) {
                comment.feedCommentList.addAll(list);
                notifyDataSetChanged();
            } else {
                comment.feedCommentList.addAll(0, list);
                notifyDataSetChanged();
            }
            // expandIfLoadOK is set while a reply request runs, so a successful load opens the
            // group even when it was collapsed.
            if (comment.expand || comment.expandIfLoadOK) {
                expandReplies(comment);
            } else {
                collapseReplies(comment);
            }
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Removes every row between this comment and the next top-level row, then reinserts the first
     * previewCount replies; with previewCount 3 and 10 loaded replies, three reply rows remain.
     * Nothing happens if the comment has no row.
     */
    private void collapseReplies(Comment comment) {
        int index = items.indexOf(comment);
        if (index < 0) {
            return;
        }
        ArrayList toRemove = new ArrayList();
        for (int i = index + 1; i < items.size(); i++) {
            Comment item = items.get(i);
            // The group ends at the first row that is the stored top-level object for its own id.
            if (item == commentMap.get(item.id)) {
                break;
            }
            toRemove.add(item);
        }
        items.removeAll(toRemove);
        //展开部分回复
        for (int i = 0; i < comment.feedCommentList.size() && i < previewCount; i++) {
            Comment item = (Comment) comment.feedCommentList.get(i);
            ((List) items).add(index + 1 + i, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the group's rows the same way collapseReplies does, then inserts every loaded reply.
     */
    private void expandReplies(Comment comment) {
        int index = items.indexOf(comment);
        if (index < 0) {
            return;
        }
        ArrayList toRemove = new ArrayList();
        for (int i = index + 1; i < items.size(); i++) {
            Comment item = items.get(i);
            if (item == commentMap.get(item.id)) {
                break;
            }
            toRemove.add(item);
        }
        items.removeAll(toRemove);
        //展开剩余回复
        ((List) items).addAll(index + 1, comment.feedCommentList);
        boolean expand;
        // expand stays false when only the first reply page is loaded and it fits within the
        // preview, for example 2 replies with previewCount 3, so no collapse button appears; page
        // 0 or any later page sets it to true.
        if (comment.feedCommentPage == 1 && comment.feedCommentList.size() <= previewCount) {
            expand = false;
        } else {
            expand = true;
        }
        comment.expand = expand;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        T comment = (T) v.getTag();
        // Load-more button: the tag is a reply row, so its group is found through
        // feedTopCommentId. Nothing happens below previewCount replies. A group that is already
        // expanded, or whose replies were never fetched (page 0 or less), requests page
        // feedCommentPage + 1 with pageSize2 entries; a collapsed group with loaded replies first
        // only expands them.
        if (v.getId() == R.id.a03) {
            long parentId = comment.feedTopCommentId;
            Comment parentComment = commentMap.get(parentId);
            if (parentComment != null && parentComment.feedCommentList != null && parentComment.feedCommentList.size() >= previewCount) {
                if (parentComment.expand || parentComment.feedCommentPage <= 0) {
                    loadReplies((T) parentComment, parentComment.feedCommentPage + 1, pageSize2);
                } else {
                    expandReplies(parentComment);
                }
            }
        } else if (v.getId() == R.id.a34) {
            // Collapse button: removes the rows of replies from index previewCount onward and
            // clears both expand flags, so a later load will not reopen the group.
            long parentId = comment.feedTopCommentId;
            Comment parentComment = commentMap.get(parentId);
            if (parentComment != null && parentComment.feedCommentList != null && parentComment.feedCommentList.size() > previewCount) {
                for (int i = previewCount; i < parentComment.feedCommentList.size(); i++) {
                    items.remove(parentComment.feedCommentList.get(i));
                }
                parentComment.expand = false;
                parentComment.expandIfLoadOK = false;
                notifyDataSetChanged();
            }
        } else {
            // Any other tagged view, such as the reply text, is handed to the subclass.
            onCommentClick(comment);
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected boolean hasMoreData(List<T> list) {
        return hasMore;
    }

    /**
     * Flattens a page of top-level comments into rows, each followed by its embedded replies: [A
     * with r1, r2, r3; B] becomes [A, r1, r2, r3, B], and with previewCount 3,
     * A.hasMoreFeedComment is true. Page 1 resets the map; on later pages, a comment whose id is
     * already mapped is skipped along with its replies. Rows already in items are filtered out
     * before the superclass appends the rest.
     */
    @Override
    public void handlePageResult(List<T> result) {
        // A full page means another may follow; this value feeds hasMoreData.
        hasMore = result != null && result.size() >= pageSize;
        if (page == 1) {
            commentMap.clear();
        }
        List convertedResult = null;
        if (result != null) {
            convertedResult = new ArrayList<>();
            allComments.addAll(result);
            for (T comment : result) {
                if (page == 1 || !commentMap.containsKey(comment.id)) {
                    commentMap.put(comment.id, comment);
                    // Clears any parent id so getCommentItemType treats the comment as top-level.
                    comment.feedTopCommentId = null;
                    convertedResult.add(comment);
                    if (comment.feedCommentList != null) {
                        for (Comment replyComment : (List<Comment>) comment.feedCommentList) {
                            replyComment.feedTopCommentId = comment.id;
                        }
                        comment.hasMoreFeedComment = comment.feedCommentList.size() >= previewCount ? true : false;
                        convertedResult.addAll(comment.feedCommentList);
                    } else {
                        comment.hasMoreFeedComment = false;
                    }
                }
            }
            Iterator<Comment> it = convertedResult.iterator();
            while (it.hasNext()) {
                Comment oldComment = it.next();
                if (items != null && items.contains(oldComment)) {
                    it.remove();
                }
            }
        }
        super.handlePageResult(convertedResult);
    }

    /**
     * Returns the last top-level comment received across all pages, or null before any has
     * arrived; reply rows are never included.
     */
    public T getLastComment() {
        if (allComments != null && allComments.size() > 0) {
            return allComments.get(allComments.size() - 1);
        } else {
            return null;
        }
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REPLY) {
            return (V) createReplyViewHolder(parent);
        } else {
            return (V) createCommentViewHolder(parent);
        }
    }

    public abstract RecyclerView.ViewHolder createCommentViewHolder(ViewGroup parent);

    /**
     * The adapter itself handles clicks on load-more, collapse and the reply text, and onClick
     * tells them apart by view id.
     */
    public ReplyViewHolder createReplyViewHolder(ViewGroup parent) {
        ReplyViewHolder holder = new ReplyViewHolder(inflate(R.layout.pq, parent));
        holder.loadMoreButton.setOnClickListener(this);
        holder.collapseButton.setOnClickListener(this);
        holder.replyText.setOnClickListener(this);
        holder.replyText.setClickSpanListener(new ReplyTextView.SpanClickListener(parent.getContext()));
        holder.replyText.setDisplayHelper(new ReplyTextView.ReplyFormatter(parent.getContext(), true, true));
        return holder;
    }

    public abstract void loadReplies(T comment, int page, int pageSize);

    /**
     * Each of the three clickable views is tagged with the reply so onClick can reach the parent
     * group. Padding is reset to 0 first because holders are reused; only the last row of a group
     * gets bottomSpacing, as both padding and container bottom margin.
     */
    protected void bindReplyViewHolder(ReplyViewHolder replyViewHolder, int position, T item, Reply reply, int userVipDrawable, int feedUserVipDrawable) {
        replyViewHolder.replyText.setTag(item);
        replyViewHolder.loadMoreButton.setTag(item);
        replyViewHolder.collapseButton.setTag(item);
        Comment parentComment = commentMap.get(item.feedTopCommentId);
        int boottomSpacing;
        replyViewHolder.replyText.setVipDrawable(userVipDrawable);
        replyViewHolder.replyText.setFeedUserVipDrawable(feedUserVipDrawable);
        replyViewHolder.replyText.setData(reply);
        boottomSpacing = 0;
        replyViewHolder.itemView.setPadding(0, 0, 0, boottomSpacing);

        // A reply is its group's tail when its parent has exactly one reply, when it is the last
        // row, or when the next row is a top-level comment, has no parent id, or belongs to a
        // different parent.
        if (parentComment != null && parentComment.feedCommentList != null && parentComment.feedCommentList.size() > 0) {
            //只有一条回复
            boolean isNearlyMainComment = parentComment.feedCommentList.size() == 1;
            boolean isLastInGroup = isNearlyMainComment;

            if (!isLastInGroup) {
                int nextIndex = position + 1;
                if (nextIndex < items.size()) {
                    Comment nextComment = items.get(nextIndex);
                    if (commentMap.get(nextComment.id) == nextComment
                            || nextComment.feedTopCommentId == null
                            || !nextComment.feedTopCommentId.equals(item.feedTopCommentId)) {
                        isLastInGroup = true;
                    }
                } else {
                    isLastInGroup = true;
                }
            }

            if (isLastInGroup) {
                //如果数量为1或者是该组的最后一条回复
                if (parentComment.loadingMoreFeedComment) {
                    replyViewHolder.loadMoreButton.setVisibility(View.GONE);
                    replyViewHolder.loadingView.setVisibility(View.VISIBLE);
                    replyViewHolder.collapseButton.setVisibility(View.GONE);
                } else {
                    //如果大于指定长度，预览的长度，显示查看更多回复
                    if (parentComment.feedCommentList.size() >= previewCount) {
                        // Load-more shows when the server may have more replies, or when this tail
                        // is not the last loaded reply, which means some loaded replies are
                        // hidden; with previewCount 3 and 5 loaded, the collapsed tail is the
                        // third reply, so the button shows.
                        Comment lastItem = (Comment) parentComment.feedCommentList.get(parentComment.feedCommentList.size() - 1);
                        replyViewHolder.moreLayout.setVisibility(View.VISIBLE);
                        replyViewHolder.loadingView.setVisibility(View.GONE);
                        if (parentComment.expand) {
                            replyViewHolder.collapseButton.setVisibility(View.VISIBLE);
                        } else {
                            replyViewHolder.collapseButton.setVisibility(View.GONE);
                        }
                        if (parentComment.hasMoreFeedComment || lastItem != item) {
                            replyViewHolder.loadMoreButton.setVisibility(View.VISIBLE);
                        } else {
                            replyViewHolder.loadMoreButton.setVisibility(View.GONE);
                        }
                    } else {
                        replyViewHolder.moreLayout.setVisibility(View.GONE);
                    }
                }
                boottomSpacing = this.bottomSpacing;
                // The background differs for a lone reply, a group tail, a group's first reply and
                // the replies in between.
                if (isNearlyMainComment) {
                    replyViewHolder.container.setBackgroundResource(R.drawable.id);
                } else {
                    replyViewHolder.container.setBackgroundResource(R.drawable.i7);
                }
            } else {
                //非组尾
                if (item == parentComment.feedCommentList.get(0)) {
                    replyViewHolder.container.setBackgroundResource(R.drawable.ie);
                } else {
                    replyViewHolder.container.setBackgroundResource(R.drawable.ic);
                }
                replyViewHolder.moreLayout.setVisibility(View.GONE);
            }
        } else {
            replyViewHolder.moreLayout.setVisibility(View.GONE);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) replyViewHolder.container.getLayoutParams();
        params.bottomMargin = boottomSpacing;
        replyViewHolder.itemView.setPadding(0, 0, 0, boottomSpacing);
    }

    @Override
    public HV createViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(HV headerViewHolder, H item) {

    }

    @Override
    public int getItemViewType(int position) {
        return getCommentItemType(position);
    }

    /**
     * Reply rows are those that have a parent id and are not the stored top-level object for their
     * id; null items count as comments.
     */
    protected int getCommentItemType(int position) {
        T item = getItem(position);
        if (item != null) {
            if (item.feedTopCommentId != null && commentMap.get(item.id) != item) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    public static class ReplyViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ReplyTextView replyText;
        public View loadMoreButton;
        public View collapseButton;
        public View loadingView;
        public View moreLayout;

        public ReplyViewHolder(View view) {
            super(view);
            this.replyText = view.findViewById(R.id.al7);
            this.container = view.findViewById(R.id.oh);
            this.moreLayout = view.findViewById(R.id.fy);
            this.loadMoreButton = view.findViewById(R.id.a03);
            this.loadingView = view.findViewById(R.id.a08);
            this.collapseButton = view.findViewById(R.id.a34);
        }
    }

    /**
     * One callback per reply request, created when the request starts. The constructor marks the
     * parent as loading, so its tail row shows the spinner, and sets expandIfLoadOK, so a
     * successful page opens the group.
     */
    public static class ReplyLoadCallback<T extends Comment> extends TypedApiCallback<List<T>> {

        private CommentListAdapter adapter;
        private Comment parentComment;

        public ReplyLoadCallback(CommentListAdapter adapter, Comment parentComment) {
            this.adapter = adapter;
            this.parentComment = parentComment;
            this.parentComment.expandIfLoadOK = true;
            this.parentComment.loadingMoreFeedComment = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(ApiResponse<List<T>> response) {
            handleResponse((ApiResponse) response);
        }

        /**
         * Appends the result as a bottom page, which advances feedCommentPage and expands the
         * group; the references are then dropped, so each instance handles a single response.
         */
        public void handleResponse(ApiResponse<List<T>> response) {
            parentComment.loadingMoreFeedComment = false;
            adapter.appendReplies(parentComment, response.getData(), true);
            adapter = null;
            parentComment = null;
        }

        @Override
        public void onError(ApiException exception) {
            // On failure the spinner is cleared and the group is not expanded automatically, so
            // the load-more button comes back for another try.
            super.onError(exception);
            parentComment.expandIfLoadOK = false;
            parentComment.loadingMoreFeedComment = false;
            adapter.notifyDataSetChanged();
            adapter = null;
            parentComment = null;
        }
    }


}
