/*
 * Receives JPush callbacks and hands custom messages, notification arrivals and notification taps
 * to the shared JpushProcessor instance, passing each payload's content and extras strings. A null
 * message object is dropped before delegation. On each connection callback it asks the account
 * manager to upload the push token.
 */
package com.evrodor.module.message.receiver;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.evrodor.module.base.model.account.AccountManager;

public class JpushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        if (customMessage != null) {
            // 自定义消息接收
            JpushProcessor.getInstance().processCustomMessage(context, customMessage.message, customMessage.extra);
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        if (message != null) {
            // 通知消息到达
            JpushProcessor.getInstance().onNotifyMessageArrived(context, message.notificationContent, message.notificationExtras);
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        if (message != null) {
            // 通知消息被点击
            JpushProcessor.getInstance().onNotificationOpened(context, message.notificationContent, message.notificationExtras);
        }
    }

    /**
     * The connected flag is not checked, so the token upload runs on every connection-state
     * callback, whether it reports connected or disconnected.
     */
    @Override
    public void onConnected(Context context, boolean connected) {
        // Jpush连接时提交token
        AccountManager.getInstance().uploadJpushToken();
    }
}
