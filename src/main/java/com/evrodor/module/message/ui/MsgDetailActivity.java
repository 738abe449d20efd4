/*
 * Base for message detail pages. onCreate runs initMessage, which finishes when the user is not
 * logged in or the intent has no Msg under "message". Otherwise it sets the subclass layout, marks
 * the message read, and calls initViews before showMsg, so subclass views exist when the message
 * is shown.
 */
package com.evrodor.module.message.ui;

import android.os.Bundle;

import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.ActionBarActivity;

public abstract class MsgDetailActivity extends ActionBarActivity {

    protected static final String MESSAGE_EXTRA = "message";
    protected static final String IS_READ_EXTRA = "isRead";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMessage();
    }

    protected void initMessage() {
        if (!isLoggedIn()) {
            finish();
            return;
        }

        Msg msg = (Msg) getIntent().getSerializableExtra(MESSAGE_EXTRA);
        if (msg == null) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        // Read marking is skipped when the isRead extra is true or the message has no id; the call
        // passes null for its other arguments.
        if (!getIntent().getBooleanExtra(IS_READ_EXTRA, false)) {
            if (msg.messageId != null) {
                // 标记消息已读
                MessageApi.markMessageRead(null, msg.messageId, null);
            }
        }

        initViews();

        showMsg(msg);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    protected abstract void showMsg(Msg msg);

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
