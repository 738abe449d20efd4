/*
 * Drives a comment list over CommentAdapter: top-level comments are bound here into ReplyAdapter's
 * holder, reply rows go to CommentAdapter's bindReplyViewHolder, and pinned comments sit at the
 * start of items. The selected reply is state shared across taps, set or cleared by onItemClicked
 * and read by the input through getSelectedReply. Header holder and header binding are empty here,
 * so a subclass such as BaseCommentAdapter supplies them.
 */
package com.evrodor.module.base.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.widget.CommentAdapter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list of a post or article on CommentAdapter: top-level comments in ReplyAdapter's
 * comment row, their replies in CommentAdapter's reply rows. A tap on a comment or reply selects
 * it as the one the user answers; a second tap on the selected one drops the selection and closes
 * the input.
 */
public abstract class ReplyListAdapter extends CommentAdapter<RecyclerView.ViewHolder, Object, RecyclerView.ViewHolder, Reply> {

    /**
     * Both listeners are optional; a null one is skipped when a tap happens.
     */
    private OnReplyListener replyListener;
    private OnCommentListener commentListener;
    private Reply selectedReply;
    /** 0 leaves the rows' own background. */
    private int backgroundColor;

    public ReplyListAdapter(Activity activity, PtrLazyListView listView) {
        super(activity, listView);
    }

    public ReplyListAdapter(Activity activity, PtrLazyListView listView, EmptyView emptyView) {
        super(activity, listView, emptyView);
    }

    public ReplyListAdapter(Activity activity, PtrFrame ptrLayout, LazyListView listView, EmptyView emptyView) {
        super(activity, ptrLayout, listView, emptyView);
    }

    public void setOnReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setOnCommentListener(OnCommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * The post or article shown above the comments.
     */
    public void setHeaderData(Object data) {
        // Stored through setHeader; this class draws nothing for it, since its createViewHolder
        // gives null and its bindHeader is empty.
        setHeader(data);
    }

    public void setBackgroundColor(int backgroundColor) {
        // Read only in createCommentViewHolder, so it must be set before rows are created; rows
        // already built keep their background.
        this.backgroundColor = backgroundColor;
    }

    /**
     * The comment or reply the user last tapped to answer, or null.
     */
    public Reply getSelectedReply() {
        return selectedReply;
    }

    /**
     * Icon shown after the commenter's name (account type), -1 for none.
     */
    public abstract int getUserIcon(Reply reply);

    /**
     * Icon shown after the name of the user a reply answers, -1 for none.
     */
    public abstract int getFeedUserIcon(Reply reply);

    @Override
    protected void onItemClicked(Reply reply) {
        // Trace: tapping A selects it and calls onReplySelected; tapping A again clears it and
        // calls onInputDismiss; tapping B instead moves the selection to B. A null reply clears
        // the selection and notifies neither listener.
        if (reply != null && reply == selectedReply) {
            selectedReply = null;
            if (commentListener != null) {
                commentListener.onInputDismiss();
            }
        } else {
            selectedReply = reply;
            if (replyListener != null && reply != null) {
                replyListener.onReplySelected(reply);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createCommentViewHolder(ViewGroup parent) {
        // Every comment row gets this adapter as its click listener, and bindCommentViewHolder
        // tags the row with its Reply.
        ReplyAdapter.ReplyViewHolder holder = new ReplyAdapter.ReplyViewHolder(inflate(R.layout.pp, parent));
        holder.itemView.setOnClickListener(this);
        if (backgroundColor != 0) {
            holder.itemView.setBackgroundColor(backgroundColor);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // No header holder here; BaseCommentAdapter returns a real one.
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object header) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Reply reply = getItem(position);
        // Reply rows are checked first; a holder of neither type is left unbound here.
        if (holder instanceof ReplyViewHolder) {
            bindReplyViewHolder((ReplyViewHolder) holder, position, reply, reply, getUserIcon(reply), getFeedUserIcon(reply));
        } else if (holder instanceof ReplyAdapter.ReplyViewHolder) {
            bindCommentViewHolder((ReplyAdapter.ReplyViewHolder) holder, reply);
        }
    }

    protected void bindCommentViewHolder(ReplyAdapter.ReplyViewHolder holder, Reply reply) {
        holder.itemView.setTag(reply);
        if (reply.user != null) {
            holder.avatarView.loadUrl(reply.user.avatar, R.drawable.s7);
            holder.nickNameView.setText(reply.user.nickName);
        }
        // -1 from the subclass hides the icon; any other value is a drawable resource shown beside
        // the name.
        int icon = getUserIcon(reply);
        if (icon != -1) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(icon);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        holder.contentView.setData(reply);
        // Drops the year and seconds; the stored text must match yyyy-MM-dd HH:mm:ss for the
        // conversion.
        holder.timeView.setText(DateUtils2.convertDateFormat(reply.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        holder.cityView.setText(reply.cityText);
        holder.stickyTagView.setVisibility(reply.isStick ? View.VISIBLE : View.GONE);
        holder.selfTagView.setVisibility(reply.isSelf ? View.VISIBLE : View.GONE);
        // A null or empty image array hides the grid, so a recycled row shows no earlier images.
        if (reply.imgUrls != null && reply.imgUrls.length > 0) {
            holder.imageGridView.setVisibility(View.VISIBLE);
            holder.imageGridView.setDateSource(reply.imgUrls);
        } else {
            holder.imageGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a comment the user just sent at this row and keeps it as a top-level comment.
     */
    public void insertReply(int position, Reply reply) {
        // Adds at the given index and registers the reply in commentsById under its id; no notify
        // call is made here, so the caller refreshes the list.
        items.add(position, reply);
        commentsById.put(reply.id, reply);
    }

    /**
     * The pinned comments now in items, kept so the next setTops can take them out again.
     */
    private List<Reply> tops = new ArrayList<>();

    /**
     * Pinned comments, shown first; each new set replaces the earlier one.
     */
    public void setTops(List<Reply> tops) {
        // removeAll drops every item equal to an old top before the new ones go in at index 0, and
        // a null list clears the tops. The given list is kept, not copied, and unlike insertReply
        // its comments are not put in commentsById.
        items.removeAll(this.tops);
        this.tops = tops != null ? tops : new ArrayList<Reply>();
        items.addAll(0, this.tops);
        notifyDataSetChanged();
    }

    public interface OnReplyListener {
        /**
         * Called with the newly selected comment or reply.
         */
        void onReplySelected(Reply reply);
    }

    public interface OnCommentListener {
        void onInputDismiss();
    }
}
