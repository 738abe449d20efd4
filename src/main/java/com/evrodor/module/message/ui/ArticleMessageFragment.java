/*
 * Shows comment and reply notices of the types in NoticeCode.STOCK_TYPES, using the paging, menu
 * and read-marking logic inherited from MessageListFragment. The adapter fills each row from the
 * message's typed extra: micro-class comments (type 20482) come from a MicroClassCommentExtra, and
 * types 8195 and 8196 come from a ReplyExtra. Binding a row that still shows the unread tag adds
 * its message to the shared messages list. When the fragment is hidden, markUnreadAsRead sends
 * those ids in one batch and clears the list. Tapping a row marks that one message read and opens
 * a comment screen, while the action button opens the reply and delete menu.
 */
package com.evrodor.module.message.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.model.lesson.CommentReplyMapper;
import com.evrodor.module.base.model.messaging.NoticeCode;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;

public class ArticleMessageFragment extends MessageListFragment {
    @Override
    protected int[] getMessageTypes() {
        return NoticeCode.STOCK_TYPES;
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // This runs after the base hide handling, so every row that was bound while unread during
        // this visit is reported read at once; rows never scrolled into view were never cached and
        // stay unread.
        markUnreadAsRead();
    }

    @Override
    protected MessageBaseAdapter createAdapter() {
        return new ArticleAdapter();
    }

    private class ArticleAdapter extends MessageBaseAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Creation goes through createMessageViewHolder so that the click listeners below are
            // attached to every holder, whatever its view type.
            return createMessageViewHolder(parent, viewType);
        }

        @Override
        public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
            MessageViewHolder holder = super.createMessageViewHolder(parent, viewType);
            // The listener is attached once per holder and reads the row from the view tag, which
            // onBindViewHolder replaces on each bind, so a recycled holder acts on its current
            // message.
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a MessageActionParams tag opens the menu; a null tag already fails the
                    // instanceof test.
                    if (v.getTag() != null && v.getTag() instanceof MessageActionParams) {
                        showMoreMenu(v, (MessageActionParams) v.getTag());
                    }
                }
            });

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Msg set in onBindViewHolder, and it is marked read before the
                    // switch, even for a type the switch does not route.
                    Msg msg = (Msg) v.getTag();
                    onMessageRead(msg);
                    Msg.ReplyExtra extra;

                    switch (msg.messageType) {
                        case 20482:

                            Msg.MicroClassCommentExtra comentExtra =
                                    msg.getExtra(Msg.MicroClassCommentExtra.class);

                            if (comentExtra.topFeedComment != null) {
                                // The top comment is given the course code from the surrounding
                                // extra before it is passed on its own to the detail screen.
                                comentExtra.topFeedComment.courseCode = comentExtra.courseCode;
                                MotherRouter.openCommentDetail(getActivity(), comentExtra.topFeedComment);
                            }

                            break;
                        case 8195:
                        case 8196:
                            extra = msg.getExtra(Msg.ReplyExtra.class);

                            if (extra != null) {
                                // Both reply types open the comment list for the subject; if the
                                // extra is null, the tap only marks the message read.
                                MotherRouter.openCommentList(getActivity(), extra.subjectId, true, true);
                            }
                            break;
                    }
                }
            });
            return holder;
        }


        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            Msg.ReplyExtra extra;
            Msg.MicroClassCommentExtra microCExtra;
            Msg msg = getItem(position);
            // Visibilities are reset on every bind because holders are recycled, and a view set to
            // GONE for an earlier row would otherwise stay hidden.
            holder.contentView.setVisibility(View.VISIBLE);
            holder.targetView.setVisibility(View.VISIBLE);
            holder.contentLayout.setTag(msg);
            holder.actionView.setVisibility(View.VISIBLE);
            // The style follows isShowUnReadTag, which onPagerLoad sets from the server's read
            // flag and which read marking later clears.
            applyReadStyle(holder, msg.isShowUnReadTag);
            // Micro-class comments use their own extra layout and return early, after caching the
            // row for markUnreadAsRead.
            if (msg.messageType == 20482) {

                microCExtra = msg.getExtra(Msg.MicroClassCommentExtra.class);

                holder.contentView.setMText(microCExtra.content);
                // For a VIP auth code, a badge image chosen from that code is appended after the
                // user name.
                if (CommentReplyMapper.isVipAuthCode(microCExtra.userAuthCode)) {
                    holder.nameView.setText(StringUtils.appendImageSpan(microCExtra.userName, holder.nameView.getResources().getDrawable(CommentReplyMapper.getVipResId(microCExtra.userAuthCode))));
                } else {
                    holder.nameView.setText(microCExtra.userName);
                }
                holder.avatarView.loadUrl(microCExtra.userAvatar, R.drawable.s7);
                holder.timeView.setText(DateUtils2.formatTimestamp(microCExtra.createTime));
                holder.targetView.setMText("我的评论:" + microCExtra.feedContent);
                // Menu codes 0 and 1 become the "回复" and "清除该消息" entries that showMoreMenu builds.
                holder.actionView.setTag(new MessageActionParams(msg, new int[]{0, 1}));
                cacheUnreadMessage(msg);
                return;

            } else {

                // Every other type is read as a ReplyExtra, and the name, content, time and avatar
                // all come from it.
                extra = msg.getExtra(Msg.ReplyExtra.class);
                holder.nameView.setText(extra.replyName);
                // An empty target hides the quoted line; a non-empty target gets its prefix in the
                // switch below.
                if (TextUtils.isEmpty(extra.targetContent)) {
                    holder.targetView.setVisibility(View.GONE);
                }
                holder.contentView.setMText(extra.replyContent);
                holder.timeView.setText(DateUtils2.formatTimestamp(extra.replyDate));
                holder.avatarView.loadUrl(extra.replyHeadUrl, R.drawable.s7);

                // Type 8195 quotes the user's article and 8196 the user's comment, and both offer
                // reply and delete.
                switch (msg.messageType) {
                    case 8195:
                        holder.targetView.setMText("我的文章:" + extra.targetContent);
                        holder.actionView.setTag(new MessageActionParams(msg, new int[]{0, 1}));
                        break;
                    case 8196:
                        holder.targetView.setMText("我的评论:" + extra.targetContent);
                        holder.actionView.setTag(new MessageActionParams(msg, new int[]{0, 1}));
                        break;

                }
            }
            // This is the same caching as in the micro-class branch, so both branches feed
            // markUnreadAsRead.
            cacheUnreadMessage(msg);
        }
    }

    /**
     * Messages that are null or no longer flagged unread are ignored. The list is created lazily,
     * and the contains check keeps a message from being added twice when its row is bound again
     * while scrolling.
     */
    private void cacheUnreadMessage(Msg message) {
        if (message != null && message.isShowUnReadTag) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            if (!messages.contains(message)) {
                messages.add(message);
            }

        }
    }
}
