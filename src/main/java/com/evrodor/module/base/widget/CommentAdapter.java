/*
 * Flattens pages of top-level comments and their replies into the single row list items. Each kept
 * top-level comment is registered in commentsById, which is also how rows are told apart as
 * comment or reply. setData builds rows from server pages, and addComment and removeComment edit
 * them locally. Reply paging runs from the more button, through the subclass's
 * loadMoreFeedComments and a FeedCommentResponseListener, into addFeedComments. addFeedComments
 * then rebuilds the rows under a comment as either a short preview or the full loaded list.
 * bindReplyViewHolder decides per reply row whether it ends its group, which background it gets,
 * and which toolbar controls it shows. Subclasses supply comment holders, item clicks and the
 * reply fetch.
 */
package com.evrodor.module.base.widget;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.PullRefreshListAdapter;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Flat list adapter that mixes top-level comments and their replies in items. A row counts as a
 * top-level comment only if commentsById maps its id to that very instance; replies sit directly
 * after their comment and carry feedTopCommentId.
 */
public abstract class CommentAdapter<HV extends RecyclerView.ViewHolder, H, V extends RecyclerView.ViewHolder, T extends Comment> extends PullRefreshListAdapter<HV, H, V, T> implements View.OnClickListener {

    /**
     * View types returned by resolveItemType. Any type other than replyType is built as a comment
     * holder.
     */
    protected final int commentType = 0;
    protected final int replyType = 1;

    /**
     * Keyed by comment id. Holds only top-level comments, and identity against this map decides
     * whether a row is a top-level comment.
     */
    protected Map<Long, T> commentsById = new HashMap<>();
    /**
     * Bottom padding, in pixels, given to the last reply row of each group.
     */
    private int bottomGap;

    public CommentAdapter(Activity context, PtrLazyListView listView) {

        super(context, listView);
        bottomGap = context.getResources().getDimensionPixelSize(R.dimen.h15);
    }

    public CommentAdapter(Activity context, PtrLazyListView listView, EmptyView emptyView) {
        super(context, listView, emptyView);
        bottomGap = context.getResources().getDimensionPixelSize(R.dimen.h15);
    }

    public CommentAdapter(Activity context, PtrFrame ptrLayout, LazyListView listView, EmptyView emptyView) {
        super(context, ptrLayout, listView, emptyView);
        bottomGap = context.getResources().getDimensionPixelSize(R.dimen.h15);
    }

    @Override
    public HV createViewHolder(ViewGroup parent) {
        // Returns no header holder, and bindHeader below binds nothing.
        return null;
    }

    @Override
    public void bindHeader(HV holder, H data) {

    }

    /**
     * How many replies a collapsed comment shows, and the reply-page size used for requests and
     * for the has-more check. This pageSize is separate from super.pageSize, which setData uses
     * for top-level pages.
     */
    private int previewCount = 3;
    private int pageSize = 8;

    public void setPreviewCount(int count) {
        this.previewCount = count;
    }

    public void removeComment(T comment) {
        if (comment != null) {
            Comment c = commentsById.get(comment.id);
            // Treated as top-level when the mapped entry is this very instance, or when the
            // argument has no top comment id. In that case the mapped instance c and all of its
            // loaded replies are removed from the rows.
            if (c != null && (c == comment || comment.feedTopCommentId == null)) {
                if (c.feedCommentList != null) {
                    items.removeAll(c.feedCommentList);
                }
                items.remove(c);
                commentsById.remove(comment.id);
                notifyDataSetChanged();
            } else {
                // Otherwise the argument is treated as a reply. It leaves its top comment's loaded
                // list and its own row, while commentsById is left as it was.
                if (comment.feedTopCommentId != null) {
                    c = commentsById.get(comment.feedTopCommentId);
                    if (c.feedCommentList != null) {
                        c.feedCommentList.remove(comment);
                    }
                }
                items.remove(comment);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 添加一条评论
     */
    public void addComment(T comment) {
        if (comment != null) {
            T currentComment = null;
            // A new reply goes through addFeedComments with append false, so it is put first in
            // its comment's replies without touching paging state. If its top comment is not
            // mapped, nothing is added.
            if (comment.feedTopCommentId != null) {
                currentComment = commentsById.get(comment.feedTopCommentId);
                List<Comment> addList = new ArrayList<>();
                addList.add(comment);
                addFeedComments(currentComment, addList, false);
            } else {
                // New top-level comments go in at getTopCommentPosition, get registered, and are
                // scrolled into view.
                int index = getTopCommentPosition();
                items.add(index, comment);
                commentsById.put(comment.id, comment);
                notifyDataSetChanged();
                listView.scrollToPosition(index);
                updateViewState();
            }
        }
    }

    /**
     * 顶部评论的位置
     */
    protected int getTopCommentPosition() {
        // Row index used for newly added top-level comments. With 0, they appear first in the
        // list.
        return 0;
    }

    public void addFeedComments(Comment comment, List<Comment> feedCommentList, boolean append) {
        if (comment != null) {
            // Only appended server pages update paging. For example, 8 replies against pageSize 8
            // leave hasMoreFeedComment true, while 5 replies set it false. The page counter goes
            // up even for a null page.
            if (append) {
                if (feedCommentList == null) {
                    comment.hasMoreFeedComment = false;
                } else {
                    comment.hasMoreFeedComment = feedCommentList.size() >= pageSize;
                }
                comment.feedCommentPage += 1;
            }
            if (comment.feedCommentList == null) {
                comment.feedCommentList = new ArrayList<>();
            }
            if (feedCommentList != null) {
                for (Comment feedComment : feedCommentList) {
                    // Each incoming reply is tied to this comment, and any loaded reply with the
                    // same id is dropped first. A reloaded reply therefore replaces its old copy
                    // instead of appearing twice. Replies without an id are never de-duplicated.
                    feedComment.feedTopCommentId = comment.id;
                    // 删除已经存在的回复
                    if (feedComment.id != null) {
                        Iterator<Comment> feedIt = comment.feedCommentList.iterator();
                        while (feedIt.hasNext()) {
                            Comment oldFeedComment = feedIt.next();
                            if (feedComment.id.equals(oldFeedComment.id)) {
                                feedIt.remove();
                            }
                        }
                    }
                }

                if (append) {
                    comment.feedCommentList.addAll(feedCommentList);
                    notifyDataSetChanged();
                } else {
                    comment.feedCommentList.addAll(0, feedCommentList);
                    notifyDataSetChanged();
                }
                // Rows are rebuilt to show all loaded replies when the comment is expanded or is
                // waiting for a load to expand it. Otherwise only the preview is shown.
                if (comment.expand || comment.expandIfLoadOK) {
                    expandFeedComments(comment);
                } else {
                    showPreviewReplies(comment);
                }
            } else {
                // A null page changes no replies, but the rows still refresh, for example to hide
                // the loading indicator.
                notifyDataSetChanged();
            }
        }
    }

    private void showPreviewReplies(Comment comment) {
        // When the comment has no row, its loaded list is still updated, but no rows change.
        int replyIndex = items.indexOf(comment);

        if (replyIndex < 0) {
            return;
        }

        // 先删除该评论下面所有的回复
        List<Comment> removeReplies = new ArrayList<>();
        // 直到遇到下一条评论
        int i = replyIndex + 1;
        for (; i < items.size(); i++) {
            Comment nextComment = (Comment) items.get(i);
            // The scan stops at the first row that is a mapped top-level comment. Everything
            // before that row counts as this comment's reply rows, however many there are.
            if (nextComment == commentsById.get(nextComment.id)) {
                break;
            } else {
                removeReplies.add(nextComment);
            }
        }
        items.removeAll(removeReplies);

        // 插入回复
        for (int r_i = 0; r_i < comment.feedCommentList.size() && r_i < previewCount; r_i++) {
            ((List) items).add(replyIndex + 1 + r_i, comment.feedCommentList.get(r_i));
        }

        notifyDataSetChanged();
    }

    private void expandFeedComments(Comment comment) {
        int replyIndex = items.indexOf(comment);

        if (replyIndex < 0) {
            return;
        }

        // 先删除该评论下面所有的回复
        List<Comment> removeReplies = new ArrayList<>();
        // 直到遇到下一条评论
        int i = replyIndex + 1;
        for (; i < items.size(); i++) {
            Comment nextComment = (Comment) items.get(i);
            if (nextComment == commentsById.get(nextComment.id)) {
                break;
            } else {
                removeReplies.add(nextComment);
            }
        }
        items.removeAll(removeReplies);

        ((List) items).addAll(replyIndex + 1, comment.feedCommentList);
        // Expanded means replies are hidden when collapsed. With only page 1 loaded and at most
        // previewCount replies, nothing is hidden, so expand stays false and the pack-up button
        // stays off.
        if (comment.feedCommentPage == 1 && comment.feedCommentList.size() <= previewCount) {
            comment.expand = false;
        } else {
            comment.expand = true;
        }
        notifyDataSetChanged();
    }

    public static class ReplyViewHolder extends RecyclerView.ViewHolder {

        public ReplyTextView replyView;
        public View feedCommentLayout;
        public View bottomToolBar;
        public View moreButton;
        public View moreProgress;
        public View packUpButton;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            replyView = ((ReplyTextView) itemView.findViewById(R.id.tv_reply));
            feedCommentLayout = itemView.findViewById(R.id.feed_comment_layout);
            bottomToolBar = itemView.findViewById(R.id.bottom_tool_bar);
            moreButton = itemView.findViewById(R.id.more);
            moreProgress = itemView.findViewById(R.id.more_progressbar);
            packUpButton = itemView.findViewById(R.id.pack_up);
        }
    }

    @Override
    public void onClick(View v) {
        // Reply rows tag their views with the reply itself. Reply rows always carry
        // feedTopCommentId, so the unboxing to long below expects a reply tag.
        T comment = (T) v.getTag();
        if (v.getId() == R.id.more) {
            long topCommentId = comment.feedTopCommentId;
            T topComment = commentsById.get(topCommentId);
            if (topComment != null && topComment.feedCommentList != null && topComment.feedCommentList.size() >= previewCount) {
                // A collapsed comment that has already loaded a page expands locally first. For
                // example, with 8 loaded and 3 shown, one tap reveals all 8, and the next tap
                // requests page 2. While feedCommentPage is not above 0, the next page is
                // requested instead. setData never raises that counter.
                if (!topComment.expand && topComment.feedCommentPage > 0) {
                    expandFeedComments(topComment);
                } else {
                    loadMoreFeedComments(topComment, topComment.feedCommentPage + 1, pageSize);
                }
            }
        } else if (v.getId() == R.id.pack_up) {
            long topCommentId = comment.feedTopCommentId;
            T topComment = commentsById.get(topCommentId);

            if (topComment != null && topComment.feedCommentList != null && topComment.feedCommentList.size() > previewCount) {
                // Only the rows past the preview are removed, and the loaded list is kept intact.
                // Clearing expandIfLoadOK makes later loads land in preview form.
                for (int i = previewCount; i < topComment.feedCommentList.size(); i++) {
                    Comment feedComment = (Comment) topComment.feedCommentList.get(i);
                    items.remove(feedComment);
                }

                topComment.expand = false;
                topComment.expandIfLoadOK = false;
                notifyDataSetChanged();
            }
        } else {
            // The reply text, and any other view that uses this listener, reports an item click
            // with its tag.
            onItemClicked(comment);
        }
    }

    protected abstract void onItemClicked(T comment);

    public abstract void loadMoreFeedComments(T comment, int page, int pageSize);

    private boolean hasMore = false;

    @Override
    protected boolean hasMoreData(List<T> data) {
        // Ignores the page passed in and reports the flag computed in setData.
        return hasMore;
    }

    @Override
    public void setData(List<T> comments) {
        // hasMore depends only on the size of this page against the list's page size, not on how many
        // duplicates were skipped.
        hasMore = comments != null && comments.size() >= super.pageSize;
        // page is the superclass's current page. Page 1 starts a fresh map, and later pages skip
        // any comment whose id is already mapped, such as a comment shifted across a page
        // boundary.
        if (page == 1) {
            commentsById.clear();
        }

        List items = null;
        if (comments != null) {
            items = new ArrayList<>();
            for (T comment : comments) {
                if (page != 1 && commentsById.containsKey(comment.id)) {
                    continue;
                }
                commentsById.put(comment.id, comment);
                // Clearing this makes resolveItemType treat the comment as top-level even if the
                // object came with a stale reply link.
                comment.feedTopCommentId = null;
                items.add(comment);
                if (comment.feedCommentList != null) {
                    for (Comment feedComment : (List<Comment>) comment.feedCommentList) {
                        feedComment.feedTopCommentId = comment.id;
                    }
                    // Embedded replies all get rows right after their comment, not just the first
                    // previewCount of them. Having at least previewCount of them marks the comment
                    // as possibly having more.
                    comment.hasMoreFeedComment = comment.feedCommentList.size() >= previewCount;
                    items.addAll(comment.feedCommentList);
                } else {
                    comment.hasMoreFeedComment = false;
                }
            }
        }
        super.setData(items);
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == replyType) {
            // Any view type other than replyType is built as a subclass comment holder.
            return (V) createReplyViewHolder(parent);
        }
        return (V) createCommentViewHolder(parent);
    }

    public abstract RecyclerView.ViewHolder createCommentViewHolder(ViewGroup parent);

    public ReplyViewHolder createReplyViewHolder(ViewGroup parent) {
        // The more, pack-up and reply-text views all route to this adapter's onClick, which reads
        // the reply from their tags.
        ReplyViewHolder holder = new ReplyViewHolder(inflate(R.layout.item_reply_feed, parent));
        holder.moreButton.setOnClickListener(this);
        holder.packUpButton.setOnClickListener(this);
        holder.replyView.setOnClickListener(this);
        holder.replyView.setDisplayHelper(new ReplyTextView.ReplyFormatter(activity, true, true));
        return holder;
    }

    protected void bindReplyViewHolder(ReplyViewHolder holder, int pos, T comment, Reply reply, int vipDrawableResId, int replyAccountVipDrawableResId) {

        // All three views carry the reply so onClick can find its top comment.
        holder.replyView.setTag(comment);
        holder.moreButton.setTag(comment);
        holder.packUpButton.setTag(comment);

        T topComment = commentsById.get(comment.feedTopCommentId);
        holder.replyView.setVipDrawable(vipDrawableResId);
        holder.replyView.setFeedUserVipDrawable(replyAccountVipDrawableResId);
        holder.replyView.setData(reply);

        int bottomMargin = 0;
        // Padding is reset first because holders are recycled, and only the last row of a group
        // gets the gap.
        holder.itemView.setPadding(0, 0, 0, 0);

        if (topComment != null && topComment.feedCommentList != null && topComment.feedCommentList.size() > 0) {
            boolean isSingle = topComment.feedCommentList.size() == 1;
            // 是否是最后一个
            boolean isLast = isSingle;
            if (!isLast) {
                int nextPos = pos + 1;
                if (nextPos < items.size()) {
                    Comment nextComment = items.get(nextPos);
                    // A row ends its group unless the next row is a reply of the same top comment.
                    // It also ends the group when no row follows it.
                    isLast = !(commentsById.get(nextComment.id) != nextComment && nextComment.feedTopCommentId != null && nextComment.feedTopCommentId.equals(comment.feedTopCommentId));
                } else {
                    isLast = true;
                }
            }

            // 显示 更多
            if (isLast) {
                // While a page is loading, the last row shows only the progress indicator.
                if (topComment.loadingMoreFeedComment) {
                    holder.moreButton.setVisibility(View.GONE);
                    holder.moreProgress.setVisibility(View.VISIBLE);
                    holder.packUpButton.setVisibility(View.GONE);
                } else if (topComment.feedCommentList.size() >= previewCount) {
                    Comment lastComment = (Comment) topComment.feedCommentList.get(topComment.feedCommentList.size() - 1);
                    holder.bottomToolBar.setVisibility(View.VISIBLE);
                    holder.moreProgress.setVisibility(View.GONE);

                    if (topComment.expand) {
                        holder.packUpButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.packUpButton.setVisibility(View.GONE);
                    }

                    // More shows when the server may have more replies, or when loaded replies are
                    // still hidden below this row. For example, with 8 loaded and 3 shown, the
                    // last shown row is reply 2 rather than reply 7, so more shows even with
                    // hasMoreFeedComment false.
                    if (topComment.hasMoreFeedComment || lastComment != comment) {
                        holder.moreButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreButton.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomToolBar.setVisibility(View.GONE);
                }

                bottomMargin = bottomGap;

                if (isSingle) {
                    holder.feedCommentLayout.setBackgroundResource(R.drawable.bg_searchbar);
                } else {
                    holder.feedCommentLayout.setBackgroundResource(R.drawable.bg_bottom);
                }
            } else {
                // Middle rows get the top background if they are the first loaded reply and the
                // middle background otherwise. Their toolbar stays hidden.
                if (comment == topComment.feedCommentList.get(0)) {
                    holder.feedCommentLayout.setBackgroundResource(R.drawable.bg_top);
                } else {
                    holder.feedCommentLayout.setBackgroundResource(R.drawable.bg_middle);
                }
                holder.bottomToolBar.setVisibility(View.GONE);
            }
        } else {
            holder.bottomToolBar.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.feedCommentLayout.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        holder.itemView.setPadding(0, 0, 0, bottomMargin);
    }

    @Override
    public int getItemViewType(int position) {
        return resolveItemType(position);
    }

    protected int resolveItemType(int position) {
        T comment = getItem(position);

        if (comment != null) {
            // A row is a reply when it has a top comment id and is not the instance registered
            // under its own id.
            if (comment.feedTopCommentId != null && commentsById.get(comment.id) != comment) {
                return replyType;
            }
        }
        return commentType;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * Callback for one reply-page request. Its constructor flags the comment as loading, and as to
     * expand on success, before the request runs, so the last reply row shows progress at once.
     * Both callbacks clear the loading flag and then drop their references, so each instance
     * serves a single response.
     */
    public static class FeedCommentResponseListener<T extends Comment> extends com.evrodor.module.base.api.TypedApiCallback<List<T>> {

        private CommentAdapter adapter;
        private Comment comment;

        public FeedCommentResponseListener(CommentAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
            this.comment.expandIfLoadOK = true;
            this.comment.loadingMoreFeedComment = true;
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(ApiResponse<List<T>> response) {
            this.comment.loadingMoreFeedComment = false;
            // A successful page is appended and counted, and the rows are rebuilt expanded because
            // expandIfLoadOK is still set.
            adapter.addFeedComments(this.comment, response.getData(), true);
            adapter = null;
            comment = null;
        }

        @Override
        public void onError(com.evrodor.module.base.api.ApiException error) {
            super.onError(error);
            // A failed load clears both flags, so the comment keeps its current layout and the
            // more button comes back.
            this.comment.expandIfLoadOK = false;
            this.comment.loadingMoreFeedComment = false;
            adapter.notifyDataSetChanged();
            adapter = null;
            comment = null;
        }
    }

}
