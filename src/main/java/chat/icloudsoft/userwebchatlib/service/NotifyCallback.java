/*
 * Turns each incoming message text into a notification. It asks NotifyService to build one from
 * the stored intent and the text, and posts it under NotifyService.FOREGROUND_ID, so each new
 * message replaces the notification shown with that id instead of adding another.
 */
package chat.icloudsoft.userwebchatlib.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.callback.MessCallBack;

/**
 * A message received while the chat page is closed: the service's notification shows its text.
 */
class NotifyCallback implements MessCallBack<String> {
    private final NotifyService mService;
    private final Intent mIntent;

    NotifyCallback(NotifyService service, Intent intent) {
        mService = service;
        mIntent = intent;
    }

    @Override
    public void onSuccess(String data) {
        NotificationManager manager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        // When no notification manager is available, the message is not shown.
        if (manager != null) {
            manager.notify(NotifyService.FOREGROUND_ID, mService.createNotificationBuilder(mIntent, data).build());
        }
    }
}
