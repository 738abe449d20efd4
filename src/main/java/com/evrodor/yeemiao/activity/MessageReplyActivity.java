/*
 * Shows a reply editor for the message passed in the intent, with text capped at 500 characters, a
 * live count and a submit button in the action bar. onCreate sets up the views, then the
 * listeners, then the loading dialog. The submit listener and the reply callbacks read these
 * fields directly and share the dialog.
 */
package com.evrodor.yeemiao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.AreaManager;
import com.evrodor.yeemiao.vo.ReplyMessage;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.LoadingDialog;

/**
 * 消息回复页面
 */
public class MessageReplyActivity extends ActionBarActivity {

    /**
     * The input filter enforces this cap, and the counter shows it.
     */
    private final static int MAX_LENGTH = 500;

    EditText mReply;

    TextView mDisplayNumber;

    ReplyMessage extra;

    /**
     * Sent with invitation replies; the submit listener overwrites it with 1 or 2 before each such
     * request.
     */
    int REPLY_TYPE = 2;

    AreaManager pManager = AreaManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initEvent();
        initDialog();
    }

    private void initDialog() {
        dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        // This call comes last, so it overrides the cancelable flag that
        // setCanceledOnTouchOutside(true) turns on.
        dialog.setCancelable(false);
    }

    private void initEvent() {
        mDisplayNumber.setText("0/" + MAX_LENGTH);
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_LENGTH)};
        mReply.setFilters(filters);
        mReply.addTextChangedListener(new ReplyTextWatcher(this));
        addRightButton(new ActionBarHost.ActionBarButton("提交", new MessageReplySubmitListener(this)));
    }

    Dialog dialog;

    private void initView() {
        setContentView(R.layout.activity_reply_message);
        mReply = (EditText) findViewById(R.id.et_message_reply);
        mDisplayNumber = (TextView) findViewById(R.id.tv_message_display);
        setTitle(R.string.message_reply);

        // This is null when the intent has no "ReplyExtra". In that case the submit listener only
        // closes the dialog and sends nothing.
        extra = (ReplyMessage) getIntent().getSerializableExtra("ReplyExtra");
    }

    /**
     * Stores the message under the same "ReplyExtra" key that initView reads back.
     */
    public static void lanunch(Context context, ReplyMessage message) {
        Intent intent = new Intent(context, MessageReplyActivity.class);
        intent.putExtra("ReplyExtra", message);
        context.startActivity(intent);
    }
}
