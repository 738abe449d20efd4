/*
 * Receives JPush broadcasts and routes them by action. Custom pass-through messages and opened
 * notifications go to the JpushProcessor singleton with their payload strings. A regained
 * connection re-registers the device with the server when a user id is set, and a registration
 * broadcast is only logged. Plain received notifications do nothing, and intents without extras
 * are dropped before the action is checked.
 */
package com.evrodor.module.message.receiver;

import com.evrodor.module.base.model.account.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.common.util.LogUtils;
import com.evrodor.module.base.model.config.DeviceInfo;
import com.evrodor.module.base.model.messaging.MessageApi;

/**
 * Holds no fields, so each broadcast is handled on its own.
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every branch but CONNECTION reads from the bundle, yet a null bundle ends handling for
        // all actions, that one included.
        if (bundle == null) {
            return;
        }

        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            // 收到透传消息
            JpushProcessor.getInstance().processCustomMessage(context, bundle.getString(JPushInterface.EXTRA_MESSAGE), bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 收到通知

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // 用户点击通知
            JpushProcessor.getInstance().onNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_ALERT), bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // 网络变化
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            // Registers only when the connection came up (the flag defaults to false when absent)
            // and the current user has an id. The first and last arguments are passed as null.
            if (connected && AccountManager.getInstance().getUser().getUserId() != null) {
                MessageApi.registerDevice(null, JPushInterface.getRegistrationID(context), DeviceInfo.getDeviceId(), null);
            }
        } else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // Only logs the id; registering it with the server is left to the CONNECTION branch.
            LogUtils.logInfo("Message", "Jpush registration id:" + JPushInterface.getRegistrationID(context));
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "key:…, value:…" line per extra, each starting with a newline, and returns
        // "null" for a missing bundle or key set.
        if (bundle == null || bundle.keySet() == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and the connection flag are read with their typed getters; every
            // other key is read as a string.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
