/*
 * Fills each row of a lazily loaded list of reply messages and sends taps to the matching detail
 * screen. getView reuses a ButterKnife-bound holder, resets the visibilities it changes, and then
 * fills the row from the message's extra data. The switch on messageType picks the source label
 * and the target text. Every row's reply button and content area carry the message as their tag,
 * so two shared listeners can act on any row. Opening a row or replying can mark the message read:
 * its read flag changes locally at once, and the list refreshes when the server confirms.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.manager.JLQManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.module.mother.ui.ArticleDetailActivity;
import com.evrodor.module.circle.ui.JLQDetailedInfoActivity;
import com.evrodor.module.base.ui.MessageReplyActivity;
import com.evrodor.module.doctor.ui.QuestionDetailActivity;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.yeemiao.vo.ReplyMsg;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.Calendar;

/**
 * 问答消息adapter
 */
public class ReplyMessageAdapter extends PtrLazyLoadAdapter<ReplyMsg> {

    public ReplyMessageAdapter(Activity context, PtrLazyListView ptrLazyListView) {
        super(context, ptrLazyListView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and bound once; recycled rows give back their holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_reply_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReplyMsg message = getItem(position);
        ReplyMsg.Extra msgContent = message.getExtra();

        holder.userName.setText(msgContent.replyName);


        // Needs more than 10 characters so that substring(0, 10) is safe; shorter or empty dates
        // leave the time blank. Integer.parseInt on the first four characters throws
        // NumberFormatException out of getView if they are not digits.
        if (!StringUtils.isEmpty(msgContent.replyDate) && msgContent.replyDate.length() > 10) {

            // 评论时间
            // 当返回的提问时间是非当年的情况需要标出xxxx+日期
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            String messageYear = msgContent.replyDate.substring(0, 4);
            int year = Integer.parseInt(messageYear);

            // For example "2019-03-05 12:00" shows "2019-03-05" when the current year is later,
            // and "03-05" (characters 5 to 9) when it is 2019.
            if (year < currentYear) {
                holder.replyTime.setText(msgContent.replyDate.substring(0, 10));
            } else {
                holder.replyTime.setText(msgContent.replyDate.substring(5, 10));
            }
        } else {
            holder.replyTime.setText("");
        }

        // Recycled rows may still have views hidden by a previous message type, so every view that
        // a case below hides is shown again first, and the new-item badge starts hidden.
        holder.replyContent.setVisibility(View.VISIBLE);
        holder.targetContent.setVisibility(View.VISIBLE);
        holder.replyButton.setVisibility(View.VISIBLE);
        holder.messageFrom.setVisibility(View.VISIBLE);
        holder.question.setVisibility(View.GONE);

        // The message is stored as a tag so the shared listeners can tell which row was tapped.
        holder.replyButton.setTag(message);
        holder.replyButton.setOnClickListener(replyListener);
        holder.content.setTag(message);
        holder.content.setOnClickListener(itemListener);

        // When replyContent is null, the text left from a recycled row stays.
        if (msgContent.replyContent != null) {
            holder.replyContent.setText(msgContent.replyContent);
        }

        // Doctor replies with a name get a VIP drawable appended to the name; other rows show the
        // plain name, which may be null.
        if (msgContent.isDoctorReply() && !StringUtils.isEmpty(msgContent.replyName)) {
            holder.userName.setText(StringUtils.appendDrawableToText(msgContent.replyName, context.getResources().getDrawable(R.drawable.vip)));
        } else {
            holder.userName.setText(msgContent.replyName);
        }

        holder.userHead.showUrl(msgContent.replyHeadUrl, R.drawable.icon_avatar_empty);

        // Unread doctor pushes show the new-question badge; case 12292 below can replace its text
        // with the new-reply label.
        if (msgContent.isDoctorPush() && !message.read) {
            holder.question.setText(R.string.new_question);
            holder.question.setVisibility(View.VISIBLE);
        }

        // Types not listed keep the defaults set above, with no source label set for this row.
        switch (message.messageType) {
            case 16385:
            case 16386:
            case 16387:
                holder.messageFrom.setText(R.string.jlq);
                if (message.messageType == 16385) {
                    // 赞了我的主题
                    holder.targetContent.setText("赞了我的主题:" + msgContent.targetContent);
                    // 隐藏回复按钮
                    holder.replyContent.setVisibility(View.GONE);
                    // Hiding the reply button also stops replyListener from being reachable for
                    // this row.
                    holder.replyButton.setVisibility(View.GONE);
                } else if (message.messageType == 16386) {
                    // 回复我的主题
                    holder.targetContent.setText("回复我的主题:" + msgContent.targetContent);
                } else {
                    // 回复我的评论
                    holder.targetContent.setText("回复我的评论:" + msgContent.targetContent);
                }
                break;

            case 12291:
                // 提问
                holder.messageFrom.setText(R.string.ask_doctor);
                // For this type the target text goes into the reply line and the separate target
                // line is hidden.
                holder.replyContent.setText(msgContent.targetContent);
                holder.targetContent.setVisibility(View.GONE);
                break;

            case 12292:
                // The prefix depends on two flags: a direct reply gets a different prefix for
                // doctor pushes and for other replies, and both non-direct cases share one prefix.
                if (msgContent.isDoctorPush()) {
                    if (msgContent.isDirectReply()) {
                        holder.targetContent.setText("回复我的答复:" + msgContent.targetContent);
                    } else {
                        holder.targetContent.setText("回复我的问题:" + msgContent.targetContent);
                    }
                } else {
                    if (msgContent.isDirectReply()) {
                        holder.targetContent.setText("回复我的回复:" + msgContent.targetContent);
                    } else {
                        holder.targetContent.setText("回复我的问题:" + msgContent.targetContent);
                    }
                }

                // Unread replies show the badge with the new-reply text, replacing the
                // new-question text set for an unread doctor push.
                if (!message.read) {
                    holder.question.setVisibility(View.VISIBLE);
                    holder.question.setText(R.string.new_reply);
                }
                holder.messageFrom.setText(R.string.ask_doctor);
                break;

            case 12293:
                // 回复的回复
                holder.messageFrom.setText(R.string.ask_doctor);
                holder.targetContent.setText("回复我的回复:" + msgContent.targetContent);
                if (!message.read) {
                    holder.question.setVisibility(View.VISIBLE);
                    holder.question.setText(R.string.new_reply);
                }
                break;

            case 8196:
                // 回复的评论
                holder.messageFrom.setText(R.string.newspaper);
                holder.targetContent.setText("回复我的评论:" + msgContent.targetContent);
                break;
            case 8195:
                // 回复的文章
                holder.messageFrom.setText(R.string.newspaper);
                holder.targetContent.setText("回复我的文章:" + msgContent.targetContent);
                break;
        }


        return convertView;
    }

    /**
     * Opens the reply screen for the tapped message each time.
     */
    private View.OnClickListener replyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReplyMsg message = (ReplyMsg) v.getTag();
            // onMessageClick does nothing for read messages, so in effect only unread messages of
            // types 12291 to 12293 are marked read here; other unread types stay unread.
            if (message.read || message.messageType == 12292 || message.messageType == 12293 || message.messageType == 12291) {
                onMessageClick(message);
            }

            MessageReplyActivity.launch(getContext(), message);
        }
    };

    /**
     * Sends a row tap to the detail screen for its message type; any other type does nothing.
     */
    private View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReplyMsg message = (ReplyMsg) v.getTag();
            switch (message.messageType) {
                case 8195:
                case 8196:
                    goToLessonDetail(message);
                    break;
                case 12291:
                case 12292:
                case 12293:
                    goToAskDoctorDetail(message);
                    break;
                case 16385:
                case 16386:
                case 16387:
                    goToJLQDetail(message);
                    break;
            }
        }
    };

    /**
     * With a null extra the article screen is still launched, with an empty Article.
     */
    private void goToLessonDetail(ReplyMsg message) {
        Article art = new Article();
        String title = "相关文章";
        ReplyMsg.Extra extra = message.getExtra();

        if (extra != null) {
            art.setDetailUrl(extra.detailUrl);
            art.setSummary(title);
            art.setId(extra.subjectId);
        }
        ArticleDetailActivity.launch(context, art, title, true);
    }

    private void goToJLQDetail(ReplyMsg message) {
        // Clears the JLQManager singleton before opening the detail screen for the subject.
        JLQManager.getInstance().clear();
        JLQDetailedInfoActivity.launch(context, ((ReplyMsg.Extra) message.getExtra()).subjectId);
    }

    /**
     * Marks the message read even when subjectId is -1, in which case no detail screen opens.
     */
    protected void goToAskDoctorDetail(ReplyMsg message) {
        long subjectId = ((ReplyMsg.Extra) message.getExtra()).subjectId;
        onMessageClick(message);
        if (subjectId != -1) {
            QuestionDetailActivity.launch(getContext(), "提问详情", subjectId, false);
        }
    }

    /**
     * Views of one row; the fields are package-private so the binder can assign them.
     */
    public static class ViewHolder {
        @BindView(R.id.content)
        View content;

        @BindView(R.id.user_head)
        RemoteImageView userHead;

        @BindView(R.id.user_name)
        TextView userName;

        @BindView(R.id.reply_time)
        TextView replyTime;

        @BindView(R.id.reply_content)
        TextView replyContent;

        @BindView(R.id.target_content)
        TextView targetContent;

        @BindView(R.id.message_from)
        TextView messageFrom;

        @BindView(R.id.tv_message_question)
        TextView question;

        @BindView(R.id.reply_btn)
        RelativeLayout replyButton;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * read is set before the request is sent, so repeated taps send only one request; the list
     * refreshes only on success, and a failed request still leaves the message marked read
     * locally.
     */
    private void onMessageClick(ReplyMsg message) {
        // 将消息设置为已读
        if (!message.read) {
            message.read = true;
            API.markMessageRead(null, message.messageId, new ResponseListener<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
