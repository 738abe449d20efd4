// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (JPush is not served by any
// registry). As in the SDK, the app's subclass is a broadcast receiver declared with the action
// cn.jpush.android.intent.RECEIVE_MESSAGE; the stand-in JPushInterface sends it that broadcast and
// onReceive calls the callback the SDK would call (registration, connection, custom message,
// notification arrived / opened).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_CMD = "cn.jpush.android.standin.CMD";
    public static final String CMD_REGISTER = "register";
    public static final String CMD_CONNECTED = "connected";
    public static final String CMD_MESSAGE = "message";
    public static final String CMD_NOTIFY_ARRIVED = "notify_arrived";
    public static final String CMD_NOTIFY_OPENED = "notify_opened";
    public static final String EXTRA_VALUE = "cn.jpush.android.standin.VALUE";
    public static final String EXTRA_ID = "cn.jpush.android.standin.ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.standin.TITLE";
    public static final String EXTRA_CONTENT = "cn.jpush.android.standin.CONTENT";
    public static final String EXTRA_EXTRAS = "cn.jpush.android.standin.EXTRAS";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        // Only five commands are dispatched. The SDK also calls other callbacks, such as
        // onAliasOperatorResult, onTagOperatorResult and onNotifyMessageDismiss, which this stub
        // does not declare.
        String cmd = intent.getStringExtra(EXTRA_CMD);
        if (CMD_REGISTER.equals(cmd)) {
            onRegister(context, intent.getStringExtra(EXTRA_VALUE));
        } else if (CMD_CONNECTED.equals(cmd)) {
            onConnected(context, intent.getBooleanExtra(EXTRA_VALUE, false));
        } else if (CMD_MESSAGE.equals(cmd)) {
            CustomMessage message = new CustomMessage();
            message.messageId = intent.getStringExtra(EXTRA_ID);
            message.title = intent.getStringExtra(EXTRA_TITLE);
            message.message = intent.getStringExtra(EXTRA_CONTENT);
            message.extra = intent.getStringExtra(EXTRA_EXTRAS);
            onMessage(context, message);
        } else if (CMD_NOTIFY_ARRIVED.equals(cmd) || CMD_NOTIFY_OPENED.equals(cmd)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra(EXTRA_ID);
            message.notificationId = intent.getIntExtra(EXTRA_VALUE, 0);
            message.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
            message.notificationContent = intent.getStringExtra(EXTRA_CONTENT);
            message.notificationExtras = intent.getStringExtra(EXTRA_EXTRAS);
            if (CMD_NOTIFY_ARRIVED.equals(cmd)) {
                onNotifyMessageArrived(context, message);
            } else {
                onNotifyMessageOpened(context, message);
            }
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
