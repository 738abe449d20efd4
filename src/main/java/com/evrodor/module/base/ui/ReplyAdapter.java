/*
 * Displays a list of Reply items on top of CommentListAdapter, using two kinds of rows. Top-level
 * rows use ReplyViewHolder and show the avatar, nickname, content, time, city, images, praise
 * state and comment count. Nested replies use the superclass's own holder. The adapter is the
 * click listener for every clickable row view. Each view's tag carries its Reply or user, and
 * onClick routes the click by view id to one of three optional listeners. Those listeners must be
 * set before rows are created, because each control's visibility is fixed when its holder is
 * built. A praise change can be rebound alone through PAYLOAD_PRAISE.
 */
package com.evrodor.module.base.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.widget.CommentListAdapter;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.module.base.widget.ReplyTextView;
import com.evrodor.module.find.ui.PraiseSmallView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ReplyAdapter<HV extends RecyclerView.ViewHolder, H> extends CommentListAdapter implements View.OnClickListener {

    private OnPraiseClickListener praiseListener;
    private OnCommentClickListener commentListener;
    private OnReplyActionListener replyActionListener;
    /**
     * Passing this as the notifyItemChanged payload rebinds only the praise view, with animation,
     * instead of the whole row.
     */
    public static final String PAYLOAD_PRAISE = "replay_praise";

    @Override
    protected void onCommentClick(Comment comment) {
        // The cast assumes every comment in this adapter is a Reply.
        notifyCommentClicked((Reply) comment);
    }

    @Override
    public void loadReplies(Comment comment, int page, int pageSize) {
        // Forwards to the onReplyBound hook, which does nothing here.
        onReplyBound((Reply) comment, page, pageSize);
    }

    public ReplyAdapter() {
        setPreviewCount(5);
    }

    /**
     * Despite its name, this only stores the praise listener. It must be called before rows are
     * created, or the praise view stays hidden in those rows.
     */
    public void bindFooterViewHolder(OnPraiseClickListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    public void setCommentListener(OnCommentClickListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setReplyActionListener(OnReplyActionListener replyActionListener) {
        this.replyActionListener = replyActionListener;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder vh, Object data) {

    }

    @Override
    protected int getHeaderOffset() {
        // Returns the index of the first item that is not sticky, has item type 0 and has no
        // nested feedCommentList entries. Sticky items and items with nested comments are skipped.
        // For example, with [sticky, plain with 2 nested, plain with none], the result is 2. If no
        // item matches, the superclass value is used.
        for (int i = 0; i < items.size(); i++) {
            Reply reply = (Reply) items.get(i);
            if (!reply.isStick && getCommentItemType(i) == 0) {
                if (reply.feedCommentList != null && reply.feedCommentList.size() != 0) {
                    continue;
                }
                return i;
            }
        }
        return super.getHeaderOffset();
    }

    public int getExtraResId(Reply reply) {
        // Hook where -1 means no extra icon; the value is passed to the superclass binder for
        // nested rows.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder createCommentViewHolder(ViewGroup parent) {
        View itemView = inflate(R.layout.pp, parent);
        ReplyViewHolder replyViewHolder = new ReplyViewHolder(itemView);
        // Every control reports to this adapter's onClick, which tells them apart by view id.
        itemView.setOnClickListener(this);
        replyViewHolder.commentCountView.setOnClickListener(this);
        // Visibility is decided once per holder, so a listener set after rows exist does not
        // reveal the control in those rows.
        if (commentListener != null) {
            replyViewHolder.commentCountView.setVisibility(View.VISIBLE);
            replyViewHolder.commentCountView.setOnClickListener(this);
        } else {
            replyViewHolder.commentCountView.setVisibility(View.GONE);
        }

        if (praiseListener != null) {
            replyViewHolder.praiseView.setVisibility(View.VISIBLE);
            replyViewHolder.praiseView.setOnClickListener(this);
        } else {
            replyViewHolder.praiseView.setVisibility(View.GONE);
        }

        if (replyActionListener != null) {
            replyViewHolder.replyView.setVisibility(View.VISIBLE);
            replyViewHolder.replyView.setOnClickListener(this);
        } else {
            replyViewHolder.replyView.setVisibility(View.GONE);
        }
        return replyViewHolder;
    }

    @Override
    public HV createViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item is cast to Reply, whichever holder type it is bound to.
        Reply entity = (Reply) getItem(position);
        boolean isSticky = entity.isStick;
        //评论信息
        if (holder instanceof ReplyViewHolder) {
            ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
            // The row tag lets a whole-row click recover its Reply.
            replyViewHolder.itemView.setTag(entity);
            bindReplyViewHolder(replyViewHolder, entity, isSticky);
        } else if (holder instanceof CommentListAdapter.ReplyViewHolder) {
            CommentListAdapter.ReplyViewHolder replyViewHolder = (CommentListAdapter.ReplyViewHolder) holder;
            //检查是否自己回复自己的评论，如果是则不显示回复姓名
            Reply parentReply = (Reply) commentMap.get(entity.feedTopCommentId);
            // Clears feedUser when the replied-to user is the author of the top comment (looked up
            // in commentMap by feedTopCommentId) or the replier themself, so no "reply to" name is
            // shown. This changes the entity itself, so later binds also see null.
            if ((parentReply != null && parentReply.user != null && entity.feedUser != null && entity.feedUser.id != null && entity.feedUser.id.equals(parentReply.user.id)) || (entity.user != null && entity.feedUser != null && entity.feedUser.id != null && entity.feedUser.id.equals(entity.user.id))) {
                entity.feedUser = null;
            }

            bindReplyViewHolder(replyViewHolder, position, entity, entity, getIconResId(entity), getExtraResId(entity));
        }
    }

    /**
     * @return Icon Res ID
     */
    public int getIconResId(Reply reply) {
        // Hook where -1 means no icon; any other value is used as a drawable resource id in
        // bindReplyViewHolder.
        return -1;
    }

    protected void bindReplyViewHolder(ReplyViewHolder holder, Reply entity, boolean isSticky) {
        //头像
        if (entity.user != null) {
            holder.avatarView.loadUrl(entity.user.avatar, R.drawable.s7);
            holder.avatarView.setOnClickListener(this);
            // The user is stored under a keyed tag, because the plain tag slot is not used on the
            // avatar; onClick reads it back for the avatar id.
            holder.avatarView.setTag(R.id.a5q, entity.user);
            if (getIconResId(entity) != -1) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(holder.iconView.getResources().getDrawable(getIconResId(entity)));
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            //昵称
            holder.nickNameView.setText(entity.user.nickName);
        }

        //点赞数
        updatePraiseView(holder, entity, false);

        ReactionBinder.setCountText(holder.commentCountView, entity.commentQty);

        holder.stickyTagView.setVisibility(isSticky ? View.VISIBLE : View.GONE);

        holder.selfTagView.setVisibility(entity.isSelf ? View.VISIBLE : View.GONE);
        //正文
        holder.contentView.setData(entity);
        //时间
        if (DateUtils2.isSameYear(DateUtils2.parseDate(entity.createTime, "yyyy-MM-dd HH:mm:ss"))) {
            holder.timeView.setText(DateUtils2.convertDateFormat(entity.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        } else {
            holder.timeView.setText(DateUtils2.convertDateFormat(entity.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        }
        // These tags are what onClick casts back to Reply for the comment, reply and praise
        // clicks.
        holder.commentCountView.setTag(entity);
        holder.replyView.setTag(entity);
        holder.praiseView.setTag(entity);
        holder.cityView.setText(entity.cityText);

        // The image grid is shown only for a non-null, non-empty array.
        if (entity.imgUrls != null && entity.imgUrls.length > 0) {
            //图片
            holder.imageGridView.setVisibility(View.VISIBLE);
            holder.imageGridView.setDateSource(entity.imgUrls);
        } else {
            holder.imageGridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, and
        // it must be a String.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String msg = (String) payloads.get(0);
            if (msg.equals(PAYLOAD_PRAISE)) {
                // The holder cast assumes praise payloads are only sent for top-level rows. Any
                // other payload string leaves the row unchanged.
                updatePraiseView((ReplyViewHolder) holder, (Reply) getItem(position), true);
            }
        }
    }

    public void updatePraiseView(ReplyViewHolder holder, Reply reply, boolean animate) {
        // animate is false on a full bind and true only on the payload path.
        ReactionBinder.bindPraise(holder.praiseView, reply.isPraise, reply.praiseQty, animate);
    }

    public void onReplyBound(Reply reply, int page, int pageSize) {

    }

    @Override
    public void onClick(View v) {
        // The ids match the views looked up in ReplyViewHolder: jd is the praise view, je the
        // comment count, jc the reply view and jb the avatar. Ids not handled here go to the
        // superclass.
        int i = v.getId();
        if (i == R.id.jd) {
            if (praiseListener != null) {
                praiseListener.onPraiseClick((Reply) v.getTag());
            }
        } else if (i == R.id.je || i == R.id.ub) {
            if (commentListener != null) {
                commentListener.onCommentClick((Reply) v.getTag());
            }
        } else if (i == R.id.jc) {
            if (replyActionListener != null) {
                replyActionListener.onReplyAction((Reply) v.getTag());
            }
        } else if (i == R.id.jb) {
            openUserProfile(v, (Reply.User) v.getTag(R.id.a5q));
        } else {
            super.onClick(v);
        }
    }

    public void openUserProfile(View v, Reply.User user) {
        // Does nothing for a null user, for example when the avatar was never tagged because the
        // reply had no user.
        if (user != null) {
            MoreRouter.openMyHomePage(v.getContext(), user.id, false);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无评论,添加第一条评论吧";
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Paging is turned off for this list.
        return false;
    }

    public interface OnCommentClickListener {

        void onCommentClick(Reply data);
    }

    public interface OnPraiseClickListener {
        void onPraiseClick(Reply data);
    }

    public interface OnReplyActionListener {
        void onReplyAction(Reply data);
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

    protected void notifyCommentClicked(Reply data) {
        // Called from onCommentClick, which is how superclass comment clicks reach the listener.
        if (commentListener != null) {
            commentListener.onCommentClick(data);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Holds the views of a top-level row, looked up once by id when the holder is created.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public RemoteImageView avatarView;
        public ImageView iconView;
        public TextView nickNameView;
        public ReplyTextView contentView;
        public TextView cityView;
        public GridImageView imageGridView;
        public TextView commentCountView;
        public TextView timeView;
        public PraiseSmallView praiseView;
        public View replyView;
        public View stickyTagView;
        public View selfTagView;
        public ImageView extraIconView;

        /**
         * Create ViewHolder
         *
         * @param itemView layout
         */
        ReplyViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (RemoteImageView) itemView.findViewById(R.id.jb);
            this.iconView = (ImageView) itemView.findViewById(R.id.sm);
            this.nickNameView = (TextView) itemView.findViewById(R.id.jh);
            this.contentView = (ReplyTextView) itemView.findViewById(R.id.j9);
            cityView = (TextView) itemView.findViewById(R.id.j4);
            this.timeView = (TextView) itemView.findViewById(R.id.jf);
            this.praiseView = (PraiseSmallView) itemView.findViewById(R.id.jd);
            this.commentCountView = (TextView) itemView.findViewById(R.id.je);
            this.replyView = itemView.findViewById(R.id.jc);
            this.stickyTagView = itemView.findViewById(R.id.jg);
            this.selfTagView = itemView.findViewById(R.id.u7);
            this.imageGridView = (GridImageView) itemView.findViewById(R.id.sq);
            this.extraIconView = (ImageView) itemView.findViewById(R.id.ut);
        }
    }
}
