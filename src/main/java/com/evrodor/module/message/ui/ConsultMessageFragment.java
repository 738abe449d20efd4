/*
 * Lists consultation notices of the types in NoticeCode.RESERVE_TYPES on top of
 * MessageListFragment. Each page the adapter receives is first scanned for unread question notices
 * whose ReplyExtra marks a doctor push, and their subject ids are sent to
 * AskDoctorApi.isQuestionReplied. For the questions reported back, the matching messages are
 * marked read locally and on the server, and then the list is refreshed. Rows of type 12544 are
 * filled from a MamiCommentExtra and open a web link when tapped, while types 12291, 12292 and
 * 12293 use a ReplyExtra and open the question detail. Choosing reply from the menu can also mark
 * the message read.
 */
package com.evrodor.module.message.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRepliedQuestionIds;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.model.messaging.NoticeCode;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class ConsultMessageFragment extends MessageListFragment {
    @Override
    protected int[] getMessageTypes() {
        return NoticeCode.RESERVE_TYPES;
    }

    @Override
    protected MessageBaseAdapter createAdapter() {
        return new ConsultAdapter();
    }

    private class ConsultAdapter extends MessageBaseAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Creation goes through createMessageViewHolder so that every holder gets the click
            // listeners attached below.
            return createMessageViewHolder(parent, viewType);
        }

        @Override
        protected void handlePageResult(List<Msg> data) {
            // The scan runs on the raw page before the base adapter handles it, so it sees exactly
            // the messages of this page.
            markRepliedQuestionsRead(data);
            super.handlePageResult(data);
        }

        @Override
        public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
            MessageViewHolder holder = super.createMessageViewHolder(parent, viewType);
            // The listener is set once per holder and reads its parameters from the tag, which
            // each bind replaces.
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof MessageActionParams) {
                        showMoreMenu(v, (MessageActionParams) v.getTag());
                    }
                }
            });
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Msg msg = (Msg) v.getTag();
                    // The message is marked read before navigation, whatever its type.
                    onMessageRead(msg);
                    switch (msg.messageType) {
                        case 12291:
                        case 12292:
                        case 12293:
                            Msg.ReplyExtra replyExtra = msg.getExtra(Msg.ReplyExtra.class);
                            // All three question types open the question detail by subject id,
                            // with the false flag passed as given.
                            DoctorRouter.openQuestionDetailById(getActivity(), replyExtra.subjectId, false);
                            break;
                        case 12544:
                            Msg.UrlForwardExtra forwardExtra = msg.getExtra(Msg.UrlForwardExtra.class);
                            // A naviType of 2 uses the plain openUrl call; any other value also
                            // passes the source page and a true flag.
                            if (forwardExtra.naviType == 2) {
                                WebNavigator.openUrl(getActivity(), forwardExtra.naviURL);
                            } else {
                                WebNavigator.openUrl(getActivity(), forwardExtra.naviURL, getSourcePage(), true);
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
            Msg.MamiCommentExtra convocationsExtra;
            Msg msg = getItem(position);
            // Visibilities are reset on each bind because the branches below hide views on
            // recycled holders.
            holder.contentView.setVisibility(View.VISIBLE);
            holder.targetView.setVisibility(View.VISIBLE);
            holder.contentLayout.setTag(msg);
            holder.actionView.setVisibility(View.VISIBLE);
            applyReadStyle(holder, msg.isShowUnReadTag);

            // For type 12544, the name, avatar and date come from the MamiCommentExtra, the time
            // gets the " · 儿科咨询" suffix and the text goes into the target line.
            if (msg.messageType == 12544) {
                convocationsExtra = msg.getExtra(Msg.MamiCommentExtra.class);
                holder.nameView.setText(convocationsExtra.name);
                holder.avatarView.loadUrl(convocationsExtra.imgURL, R.drawable.qb);
                holder.timeView.setText(DateUtils2.formatTimestamp(convocationsExtra.date) + " · 儿科咨询");
                holder.targetView.setMText(convocationsExtra.text);
                // The content line must be hidden here because the reset above made it visible.
                holder.contentView.setVisibility(View.GONE);
                holder.actionView.setTag(new MessageActionParams(msg, new int[]{0, 1}));
            } else {
                extra = msg.getExtra(Msg.ReplyExtra.class);
                // An empty target hides the quote line; type 12291 hides it in any case further
                // down.
                if (TextUtils.isEmpty(extra.targetContent)) {
                    holder.targetView.setVisibility(View.GONE);
                }
                // A doctor reply with a non-empty name gets a badge image after the name;
                // otherwise the name is set plain, and an empty name also takes this path.
                if (extra.isDoctorReply() && !TextUtils.isEmpty(extra.replyName)) {
                    holder.nameView.setText(StringUtils.appendImageSpan(extra.replyName, holder.nameView.getResources().getDrawable(R.drawable.sg)));
                } else {
                    holder.nameView.setText(extra.replyName);
                }
                holder.timeView.setText(DateUtils2.formatTimestamp(extra.replyDate));

                holder.avatarView.loadUrl(extra.replyHeadUrl, R.drawable.s7);

                // Each question type overwrites the time text set just above with the same date
                // plus the " · 接种咨询" suffix.
                switch (msg.messageType) {
                    case 12293:
                        holder.timeView.setText(DateUtils2.formatTimestamp(extra.replyDate) + " · 接种咨询");
                        holder.contentView.setMText(extra.replyContent);
                        holder.targetView.setMText("我的回复:" + extra.targetContent);
                        holder.actionView.setTag(new MessageActionParams(msg, new int[]{0, 1}));
                        break;
                    case 12291:
                        holder.timeView.setText(DateUtils2.formatTimestamp(extra.replyDate) + " · 接种咨询");
                        // Type 12291 shows the target content itself as the main text and drops
                        // the quote line.
                        holder.contentView.setMText(extra.targetContent);
                        holder.targetView.setVisibility(View.GONE);
                        holder.actionView.setTag(new MessageActionParams(msg, new int[]{0, 1}));
                        break;
                    case 12292:
                        holder.timeView.setText(DateUtils2.formatTimestamp(extra.replyDate) + " · 接种咨询");
                        holder.contentView.setMText(extra.replyContent);
                        // For type 12292 the prefix depends on two flags: a direct reply quotes
                        // "我的答复:" under a doctor push and "我的回复:" otherwise, and a non-direct
                        // reply always quotes "我的问题:". For example, a doctor push that is not a
                        // direct reply yields "我的问题:" followed by the target.
                        if (extra.isDoctorPush()) {
                            if (extra.isDirectReply()) {
                                holder.targetView.setMText("我的答复:" + extra.targetContent);
                            } else {
                                holder.targetView.setMText("我的问题:" + extra.targetContent);
                            }
                        } else {
                            if (extra.isDirectReply()) {
                                holder.targetView.setMText("我的回复:" + extra.targetContent);
                            } else {
                                holder.targetView.setMText("我的问题:" + extra.targetContent);
                            }
                        }
                        holder.actionView.setTag(new MessageActionParams(msg, new int[]{0, 1}));
                        break;
                }
            }
        }

    }


    /**
     * 将问题已被回复的未读消息标记为已读
     */
    private void markRepliedQuestionsRead(List<Msg> data) {
        // A null or empty page has nothing to check and sends no request.
        if (data == null || data.size() == 0) {
            return;
        }
        List<Long> questionIds = new ArrayList<>();
        for (Msg msg : data) {
            // Only unread messages of types 12291, 12292, 12293 and 12544 are considered.
            if (!msg.read) {
                if (msg.messageType == 12292 ||
                        msg.messageType == 12293 ||
                        msg.messageType == 12291 ||
                        msg.messageType == 12544) {
                    Msg.ReplyExtra extra = msg.getExtra(Msg.ReplyExtra.class);
                    // A message counts only when its extra exists and isDoctorPush holds, and a
                    // subjectId of -1 is left out, so it never reaches the server.
                    boolean isRepliedQuestion = extra != null && extra.isDoctorPush();
                    if (isRepliedQuestion && extra.subjectId != -1) {
                        questionIds.add(extra.subjectId);
                    }
                }
            }
        }
        // No request is made when no id qualified. For example, a page holding two unread
        // doctor-push 12292 messages for subjects 5 and 7 plus one read 12291 sends [5, 7].
        if (questionIds.size() > 0) {
            AskDoctorApi.isQuestionReplied(getActivity(), questionIds, new TypedApiCallback<ResultRepliedQuestionIds>() {
                @Override
                public void onSuccess(ApiResponse<ResultRepliedQuestionIds> result) {
                    // The response, its data and the id list must all be present; otherwise
                    // nothing is changed.
                    if (result != null && result.getData() != null && result.getData().repliedQuestionIds != null) {
                        List<Long> messageIds = new ArrayList<>();
                        ResultRepliedQuestionIds repliedData = result.getData();
                        // Matching runs over every item the adapter now holds, not only the page
                        // that started the request, and checks only types 12291 to 12293. Every
                        // message of those types whose subjectId was returned is marked, whether
                        // or not it was still unread.
                        List<Msg> messages = adapter.getItems();
                        for (Msg message : messages) {
                            if (message.messageType == 12292 ||
                                    message.messageType == 12293 ||
                                    message.messageType == 12291) {
                                Msg.ReplyExtra extra = message.getExtra(Msg.ReplyExtra.class);
                                if (repliedData.repliedQuestionIds.contains(extra.subjectId)) {
                                    // The local flags are cleared before the server call, so the
                                    // following notifyDataChanged already draws those rows as
                                    // read.
                                    message.read = true;
                                    message.isShowUnReadTag = false;
                                    messageIds.add(message.messageId);
                                }
                            }
                        }
                        if (messageIds.size() > 0) {
                            // The batch call reports to markReadCallback, which on success tells
                            // the data-changed listener.
                            MessageApi.markMessagesRead(null, messageIds, markReadCallback);
                            adapter.notifyDataChanged();
                        }

                    }
                }

                // Errors are ignored, and the messages keep their unread state.
                @Override
                public void onError(ApiException exception) {

                }
            });
        }
    }


    /**
     * 用户在通知消息中点击“回复”需要将该消息标记为已读
     */
    @Override
    protected void replyMessage(Msg message) {
        // The base method tracks the tap, checks the phone and opens the reply screen before this
        // read check runs.
        super.replyMessage(message);
        // The condition passes for every unread message and for any message of types 12291 to
        // 12293. markMessageRead sends nothing for a message whose read flag is already set, so
        // only unread messages reach the server.
        if (!message.read
                || message.messageType == 12292
                || message.messageType == 12293
                || message.messageType == 12291) {
            markMessageRead(message);
        }
    }
}
