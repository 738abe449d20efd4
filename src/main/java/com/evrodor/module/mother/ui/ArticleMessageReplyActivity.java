/*
 * Sends the text typed on the message-reply screen through an API chosen by the message's type.
 * Types 8195 and 8196 reply to an article comment, and 20482 posts a lesson comment. Any other
 * type sends nothing. On success the screen closes and a confirmation toast is shown; errors are
 * left to each callback's default handling.
 */
package com.evrodor.module.mother.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.lesson.LessonCommentApi;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.MessageReplyActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/mother/activity/message/reply")
public class ArticleMessageReplyActivity extends MessageReplyActivity {


    @Override
    public void sendReply(Msg msg, String text) {
        switch (msg.messageType) {
            // replies to article comments
            case 8195:
            case 8196: {
                // subjectId is used as the article id, both for the analytics event and for the
                // reply call, and replyId is the comment being answered.
                Msg.ReplyExtra extra = msg.getExtra(Msg.ReplyExtra.class);

                EventBuilder.create("article_comment_click").withArticleId(extra.subjectId).withPath("我的消息").send();

                // The text is sent exactly as typed, without trimming.
                ArticleApi.replyComment(this, extra.subjectId, extra.replyId, text, AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(), new ActivityApiCallback<ResultId>(ArticleMessageReplyActivity.this) {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        ArticleMessageReplyActivity.this.finish();
                        ToastUtils.showToast(R.string.ns);
                    }
                });
            }
            break;

            // micro class comments
            case 20482: {
                Msg.MicroClassCommentExtra extra = msg.getExtra(Msg.MicroClassCommentExtra.class);
                // The course comes from the extra's top feed comment and the answered comment from
                // its commentId.
                LessonCommentApi.sendComment(this, text, extra.topFeedComment.courseId, extra.commentId, new TypedApiCallback<LessonComment>() {
                    @Override
                    public void onSuccess(ApiResponse<LessonComment> response) {
                        ArticleMessageReplyActivity.this.finish();
                        ToastUtils.showToast(R.string.ns);
                    }
                });
            }
        }
    }
}
