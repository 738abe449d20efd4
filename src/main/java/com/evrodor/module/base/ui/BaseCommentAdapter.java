/*
 * Adds a post header to ReplyListAdapter: createViewHolder inflates the header layout, bindHeader
 * hands the object given to setHeaderData to the subclass's bindViewHolder, and load-more waits
 * until that object is set. Posts show no account icons, and reply paging under a comment stops
 * after the replies it arrived with.
 */
package com.evrodor.module.base.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.module.base.widget.ReplyTextView;
import com.evrodor.yeemiao.R;

/**
 * Comment list with the commented post as its header: the header has its own layout (the comment
 * row's praise is a praise button, the post's a count) and subclasses fill it from their post type H
 * (setHeaderData).
 */
public abstract class BaseCommentAdapter<H> extends ReplyListAdapter {

    /**
     * The same activity passed to super, kept as an Activity for subclasses that bind the header.
     */
    protected final Activity context;

    public BaseCommentAdapter(Activity activity, PtrLazyListView listView, EmptyView emptyView) {
        super(activity, listView, emptyView);
        this.context = activity;
    }

    public abstract void bindViewHolder(ViewHolder holder, H data);

    public boolean hasHeader() {
        return getHeader() != null;
    }

    /**
     * The list's first row is the header row; it is there once the post is set.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        // Until setHeaderData gives a non-null post, getHeader is null and no further pages load.
        return hasHeader();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Replaces ReplyListAdapter's null header holder with one built on the header layout.
        return new ViewHolder(inflate(R.layout.circle_post_header, parent));
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object header) {
        // The holder comes from createViewHolder above, so the ViewHolder cast holds; the header
        // must be the subclass's H, because the cast to H is unchecked and a wrong type fails only
        // where the subclass uses it.
        bindViewHolder((ViewHolder) holder, (H) header);
    }

    /**
     * Posts carry no account-type icons.
     */
    @Override
    public int getUserIcon(Reply reply) {
        // -1 makes bindCommentViewHolder hide the icon view.
        return -1;
    }

    @Override
    public int getFeedUserIcon(Reply reply) {
        return -1;
    }

    /**
     * A post's replies come with their comment's page and no request pages them further, so
     * asking for more ends the comment's reply paging.
     */
    @Override
    public void loadMoreFeedComments(Reply comment, int page, int pageSize) {
        addFeedComments(comment, null, true);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RemoteImageView avatarView;
        public TextView nameView;
        public TextView cityView;
        public TextView timeView;
        public ReplyTextView contentView;
        public GridImageView imagesView;
        public View hotView;
        public TextView commentView;
        public TextView praiseView;

        /**
         * Finds each header view once, so binding sets them without searching again; an id missing
         * from the header layout leaves its field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (RemoteImageView) itemView.findViewById(R.id.jb);
            nameView = (TextView) itemView.findViewById(R.id.jh);
            cityView = (TextView) itemView.findViewById(R.id.j4);
            timeView = (TextView) itemView.findViewById(R.id.jf);
            contentView = (ReplyTextView) itemView.findViewById(R.id.j9);
            imagesView = (GridImageView) itemView.findViewById(R.id.sq);
            hotView = itemView.findViewById(R.id.jg);
            commentView = (TextView) itemView.findViewById(R.id.je);
            praiseView = (TextView) itemView.findViewById(R.id.jd);
        }
    }
}
