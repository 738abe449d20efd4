/*
 * Screen for writing a reply to a message passed in through the "Extra" intent extra, which launch
 * supplies. onCreate finishes at once when that extra is absent; otherwise it binds the views,
 * sets a 500-character limit and a live "n/500" counter, and adds a submit button to the action
 * bar. On submit, the trimmed text goes to one of three API reply calls, chosen by the message's
 * type. Each success callback closes the screen and shows a toast.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.ReplyCommentResponse;
import com.evrodor.yeemiao.model.api.response.ReplyInvitationResponse;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.ReplyMsg;
import com.evrodor.yeemiao.widget.ActionBarHost;

public class MessageReplyActivity extends ActionBarActivity {
    /**
     * Used both by the input length filter and as the denominator of the counter text.
     */
    private static final int MAX_LENGTH = 500;

    @BindView(R.id.et_message_reply)
    EditText editText;
    @BindView(R.id.tv_message_display)
    TextView numText;

    private ReplyMsg extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_message);
        setTitle(R.string.message_reply);
        // The key must match the one written in launch; a missing or differently keyed extra
        // yields null here.
        extra = (ReplyMsg) getIntent().getSerializableExtra("Extra");
        if (extra == null) {
            // When the screen finishes here, initView is never called, so editText and numText
            // stay unbound.
            finish();
        } else {
            initView();
            initEvent();
        }
    }

    private void initView() {
        ButterKnife.bind(this);
    }


    private void initEvent() {
        // Shows the empty state before any typing, for example "0/500".
        numText.setText(String.format("%1$d/%2$d", 0, MAX_LENGTH));
        // The filter caps the text at 500 characters as it is entered, so the counter never shows
        // more than 500/500.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_LENGTH)
        });
        addRightButton(new ActionBarHost.RightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and is rejected
                // with a toast instead of being sent.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastMaster.shortToast(R.string.publish_empty);
                } else {
                    // Stays an empty string when the user has no current child; the
                    // article-comment and comment branches send this value.
                    String headUrl = "";
                    Child child = getUser().getCurrentChild();
                    if (child != null) {
                        headUrl = child.getHeadUrl();
                    }
                    if (extra != null) {
                        // Assumes the payload of every ReplyMsg reaching this screen is a
                        // ReplyMsg.Extra; any other type throws ClassCastException here.
                        ReplyMsg.Extra dataExtra = (ReplyMsg.Extra) extra.getExtra();
                        // A messageType that matches none of the cases sends nothing, and the
                        // screen stays open.
                        switch (extra.messageType) {
                            // reply directly to a question
                            case 12291:
                                // Sends level 1 with a null reply id; unlike the later branches,
                                // the avatar URL here is null rather than empty when there is no
                                // current child.
                                API.replyQuestion(MessageReplyActivity.this, dataExtra.subjectId, null, 1, content, getUser().getDisplayName(), getUser().getCurrentChild() != null ? getUser().getCurrentChild().getHeadUrl() : null, new ResponseListener<ReplyInvitationResponse>() {
                                    @Override
                                    public void onSuccess(ReplyInvitationResponse responseData) {
                                        finish();
                                        ToastMaster.shortToast(R.string.message_reply_success);
                                    }
                                });
                                break;
                            // reply to a reply of a question
                            case 12292:
                            case 12293:
                                // Both types send level 2 together with the replyId of the reply
                                // being answered.
                                API.replyQuestion(MessageReplyActivity.this, dataExtra.subjectId, dataExtra.replyId, 2, content, getUser().getDisplayName(), getUser().getCurrentChild() != null ? getUser().getCurrentChild().getHeadUrl() : null, new ResponseListener<ReplyInvitationResponse>() {
                                    @Override
                                    public void onSuccess(ReplyInvitationResponse responseData) {
                                        finish();
                                        ToastMaster.shortToast(R.string.message_reply_success);
                                    }
                                });
                                break;
                            // article comment replies
                            case 8195:
                            case 8196:
                                API.replyArticleComment(MessageReplyActivity.this, dataExtra.subjectId, dataExtra.replyId, content, getUser().getDisplayName(), headUrl, new ResponseListener<NullDataResponse>() {
                                    @Override
                                    public void onSuccess(NullDataResponse responseData) {
                                        finish();
                                        ToastMaster.shortToast(R.string.message_reply_success);
                                    }
                                });
                                break;
                            // comment replies
                            case 16386:
                            case 16387:
                                API.replyComment(MessageReplyActivity.this, content, dataExtra.subjectId, dataExtra.replyId, getUser().getDisplayName(), headUrl, new ResponseListener<ReplyCommentResponse>() {
                                    @Override
                                    public void onSuccess(ReplyCommentResponse responseData) {
                                        finish();
                                        ToastMaster.shortToast(R.string.message_reply_success);
                                    }
                                });
                                break;
                        }
                    }
                }
            }
        }));
    }

    @OnTextChanged(R.id.et_message_reply)
    public void afterTextChanged(Editable s) {
        // Called by the binder's onTextChanged hook, so s holds the full current text; 12 typed
        // characters show "12/500".
        numText.setText(String.format("%1$d/%2$d", s.length(), MAX_LENGTH));
    }

    /**
     * Callers must pass a ReplyMsg whose getExtra returns a ReplyMsg.Extra, because the submit
     * handler casts to that type.
     */
    public static void launch(Context context, ReplyMsg extra) {
        Intent intent = new Intent(context, MessageReplyActivity.class);
        intent.putExtra("Extra", extra);
        context.startActivity(intent);
    }

}
