// Stand-in for JPush's cn.jpush.android.api.BasicPushNotificationBuilder (JPush is not served by
// any registry): the default notification style (sound/vibrate/lights defaults) that the stand-in
// JPushInterface applies to the notifications it shows.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationDefaults = Notification.DEFAULT_ALL;
    /**
     * Unlike JPush, the stub applies only notificationDefaults, not flags or icon.
     */
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int statusBarDrawable;

    private final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}
