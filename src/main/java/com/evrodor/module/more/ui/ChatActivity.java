/*
 * Chat session screen that, when destroyed, logs out of the chat library's session and
 * re-registers MessageManager's message callback, so the app's own message handling resumes after
 * the chat closes.
 */
package com.evrodor.module.more.ui;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;

import com.evrodor.module.base.model.messaging.MessageManager;

public class ChatActivity extends SessionDetailsActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.exitLogin();
        MessageManager.getInstance().registerMessageCallback();
    }

}
