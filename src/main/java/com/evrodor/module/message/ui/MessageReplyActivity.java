/*
 * Reply screen for a message. It takes a Msg from the launching intent and offers an emoji-capable
 * text box with a live count against an 800 limit. The action bar's submit button sends the text
 * to the backend that matches the message type: article, ask-doctor question, ask-doctor reply,
 * forum or lesson comment. Most calls include the user's display name and avatar. On success the
 * screen closes and shows a toast. Unknown types send nothing.
 */
package com.evrodor.module.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.EmojiEditText;
import com.ixlefen.EmojiTextProcessor;
import com.ixlefen.EmojiKeyBoard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.api.response.result.ResultReplyQuestion;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.lesson.LessonCommentApi;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * 回复评论
 */
@Route(path = "/doctor/activity/message/reply")
public class MessageReplyActivity extends ActionBarActivity implements EmojiEditText.TextLengthListener {


    private EmojiEditText contentEditText;
    private EmojiKeyBoard emojiKeyboard;
    private TextView countView;

    /**
     * Set once in onCreate; a null message finishes the screen before any views are bound.
     */
    private Msg message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_message);
        setTitle(R.string.message_reply);

        Intent intent = getIntent();
        // Read under the "data" key that launch writes.
        message = (Msg) intent.getSerializableExtra("data");
        if (message == null) {
            finish();
            // Returning here skips view binding and the submit button for a screen that is already
            // finishing.
            return;
        }

        bindViews();
        setupSubmitAction();
    }


    private void bindViews() {
        contentEditText = (EmojiEditText) findViewById(R.id.et_message_reply);
        emojiKeyboard = (EmojiKeyBoard) findViewById(R.id.emoji);
        countView = (TextView) findViewById(R.id.tv_message_display);
        // The keyboard inserts into this box, and length changes come back through
        // onTextLengthChanged.
        contentEditText.addListener(new EmojiTextProcessor());
        contentEditText.setOnTextLengthListener(this);
        emojiKeyboard.bindEditText(contentEditText);

        // Starting counter before any text is typed.
        countView.setText("0/800");
    }

    @Override
    public void onTextLengthChanged(int length) {
        // Shows the current length over the fixed limit; 12 characters gives "12/800". The same
        // 800 is enforced on submit.
        countView.setText(String.format("%1$d/%2$d", length, 800));
    }

    private void setupSubmitAction() {
        // This single action bar button holds all of the send logic.
        addButton(new ActionBarHost.ButtonConfig("提交", getResources().getColor(R.color.theme_color), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets sent. Validation runs on the edit box itself, so
                // an empty or over-800 entry returns before any request.
                final String content = contentEditText.getText().toString().trim();
                if (!contentEditText.validateNotEmpty()) {
                    return;
                }
                if (!contentEditText.validateMaxLength(800)) {
                    return;
                }
                if (message != null) {

                    // The type code picks the backend; the two codes in a paired case share one
                    // handler.
                    switch (message.messageType) {
                        case 8195:
                        case 8196: {
                            Msg.ReplyExtra extra = message.getExtra(Msg.ReplyExtra.class);
                            // The analytics event carries the article id and a fixed path label
                            // and is sent before the request.
                            AnalysisEvent.create("article_comment_click")
                                    .put("articleId", extra.subjectId)
                                    .put("path", "我的消息")
                                    .send();
                            // Replies to comment replyId under article subjectId.
                            ArticleApi.replyComment(MessageReplyActivity.this, extra.subjectId, extra.replyId, content,
                                    AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(),
                                    new ActivityApiCallback<ResultId>(MessageReplyActivity.this) {
                                        @Override
                                        public void onSuccess(ApiResponse<ResultId> response) {
                                            // Runs on success only: the screen closes, then a
                                            // confirmation appears. Failures are left to the
                                            // callback's own handling.
                                            finish();
                                            ToastUtils.show(R.string.reply_comment_success);
                                        }
                                    });
                            break;
                        }
                        case 12291: {
                            AnalysisManager.onEvent("doctor_comment_click");
                            Msg.ReplyExtra extra = message.getExtra(Msg.ReplyExtra.class);
                            // Type 12291 answers the question itself: no reply id and the value 1.
                            AskDoctorApi.replyToQuestion(MessageReplyActivity.this, null, extra.subjectId,
                                    null, 1, content,
                                    AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(),
                                    new ActivityApiCallback<ResultReplyQuestion>(MessageReplyActivity.this) {
                                        @Override
                                        public void onSuccess(ApiResponse<ResultReplyQuestion> response) {
                                            finish();
                                            ToastUtils.show(R.string.reply_comment_success);
                                        }
                                    }, true);
                            break;
                        }
                        case 12292:
                        case 12293: {
                            AnalysisManager.onEvent("doctor_comment_click");
                            Msg.ReplyExtra extra = message.getExtra(Msg.ReplyExtra.class);
                            // Types 12292 and 12293 answer an existing reply: its replyId with the
                            // value 2.
                            AskDoctorApi.replyToQuestion(MessageReplyActivity.this, null, extra.subjectId,
                                    extra.replyId, 2, content,
                                    AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(),
                                    new ActivityApiCallback<ResultReplyQuestion>(MessageReplyActivity.this) {
                                        @Override
                                        public void onSuccess(ApiResponse<ResultReplyQuestion> response) {
                                            finish();
                                            ToastUtils.show(R.string.reply_comment_success);
                                        }
                                    }, true);
                            break;
                        }
                        case 16386:
                        case 16387: {
                            Msg.ReplyExtra extra = message.getExtra(Msg.ReplyExtra.class);
                            // Forum replies pass the content first, with the post as subjectId and
                            // the target comment as replyId.
                            ForumApi.replyComment(MessageReplyActivity.this, content, null, extra.subjectId, extra.replyId,
                                    AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(),
                                    new ActivityApiCallback<Long>(MessageReplyActivity.this) {
                                        @Override
                                        public void onSuccess(ApiResponse<Long> response) {
                                            finish();
                                            ToastUtils.show(R.string.reply_comment_success);
                                        }
                                    });
                            break;
                        }
                        case 20482: {
                            // Lesson comments use a different extra type. The course comes from
                            // the top feed comment and the reply target is commentId. This call
                            // takes no name or avatar and uses a plain TypedApiCallback.
                            Msg.MicroClassCommentExtra extra = message.getExtra(Msg.MicroClassCommentExtra.class);
                            LessonCommentApi.sendComment(MessageReplyActivity.this, content, extra.topFeedComment.courseId, extra.commentId, new TypedApiCallback<LessonComment>() {
                                @Override
                                public void onSuccess(ApiResponse<LessonComment> response) {
                                    finish();
                                    ToastUtils.show(R.string.reply_comment_success);
                                }
                            });
                            break;
                        }
                        // Other message types send nothing and keep the screen open.
                        default:
                            break;
                    }
                }
            }
        }));
    }


    /**
     * The message must be Serializable, because it travels as an intent extra under the key
     * "data", the key the routers put it under.
     */
    public static void launch(Context context, Msg message) {
        Intent intent = new Intent(context, MessageReplyActivity.class);
        intent.putExtra("data", message);
        context.startActivity(intent);
    }

}
