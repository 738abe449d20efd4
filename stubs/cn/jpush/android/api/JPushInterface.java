// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush is not served by any registry).
// There is no push server: init() gives the device a registration id (made once, kept in
// SharedPreferences) and then calls the app's receivers the way the SDK does after registering:
// the REGISTRATION and CONNECTION broadcasts and the JPushMessageReceiver callbacks onRegister and
// onConnected(true). Local notifications are shown through NotificationManager; a tap on one sends
// the app's receiver "notification opened" as the SDK does. deliverCustomMessage(...) lets a test
// or run hand the app a push message the way the SDK delivers one. No network is used.
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";
    private static final String CHANNEL_ID = "jpush_standin";

    /**
     * Only stored here and never read; the SDK uses debug mode to turn on its logging.
     */
    private static volatile boolean debugMode;
    private static volatile boolean initialized;
    private static BasicPushNotificationBuilder defaultBuilder;
    private static final List<Integer> shownNotificationIds = new ArrayList<>();
    private static final List<String> openedReports = new ArrayList<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String registrationId = obtainRegistrationId(app);
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent registration = new Intent(ACTION_REGISTRATION_ID).setPackage(app.getPackageName());
                registration.putExtra(EXTRA_REGISTRATION_ID, registrationId);
                app.sendBroadcast(registration);
                sendToMessageReceiver(app, new Intent().putExtra(JPushMessageReceiver.EXTRA_CMD, JPushMessageReceiver.CMD_REGISTER)
                        .putExtra(JPushMessageReceiver.EXTRA_VALUE, registrationId));
                Intent connection = new Intent(ACTION_CONNECTION_CHANGE).setPackage(app.getPackageName());
                connection.putExtra(EXTRA_CONNECTION_CHANGE, true);
                app.sendBroadcast(connection);
                sendToMessageReceiver(app, new Intent().putExtra(JPushMessageReceiver.EXTRA_CMD, JPushMessageReceiver.CMD_CONNECTED)
                        .putExtra(JPushMessageReceiver.EXTRA_VALUE, true));
            }
        });
    }

    /** The registration id, or "" before init() has registered this device (as the SDK answers). */
    public static String getRegistrationID(Context context) {
        if (!initialized) {
            return "";
        }
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * onResume and onPause are empty here; in JPush they feed its usage statistics.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * Here stopping only sets a flag, which addLocalNotification and deliverCustomMessage check;
     * init still registers, whereas JPush stops its push service.
     */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /**
     * Only kept in openedReports, which nothing reads; the SDK sends the report to its server.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        synchronized (openedReports) {
            openedReports.add(msgId);
        }
    }

    /** Shows the local notification; a tap sends the app's receivers "notification opened". */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || isPushStopped(app)) {
            return;
        }
        // Shown at once: the notification's broadcast time is not used, unlike JPush, which waits
        // for it.
        int id = (int) notification.getNotificationId();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        Intent opened = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_CMD, JPushMessageReceiver.CMD_NOTIFY_OPENED)
                .putExtra(JPushMessageReceiver.EXTRA_ID, String.valueOf(notification.getNotificationId()))
                .putExtra(JPushMessageReceiver.EXTRA_VALUE, id)
                .putExtra(JPushMessageReceiver.EXTRA_TITLE, notification.getTitle())
                .putExtra(JPushMessageReceiver.EXTRA_CONTENT, notification.getContent())
                .putExtra(JPushMessageReceiver.EXTRA_EXTRAS, notification.getExtras());
        PendingIntent contentIntent = PendingIntent.getBroadcast(app, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setSmallIcon(app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        BasicPushNotificationBuilder style = defaultBuilder;
        if (style != null) {
            builder.setDefaults(style.notificationDefaults);
        }
        manager.notify(id, builder.build());
        synchronized (shownNotificationIds) {
            shownNotificationIds.add(id);
        }
    }

    /**
     * Cancels only ids shown through addLocalNotification since this process started, as that list
     * lives in memory; JPush clears all its notifications.
     */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (shownNotificationIds) {
            if (manager != null) {
                for (Integer id : shownNotificationIds) {
                    manager.cancel(id);
                }
            }
            shownNotificationIds.clear();
        }
    }

    /**
     * Delivers a pass-through push message to the app once, the way the SDK does when the app
     * declares a JPushMessageReceiver: to its onMessage (the SDK's default onMessage, which the app
     * overrides, is what would send the older MESSAGE_RECEIVED broadcast). For tests and runs,
     * standing in for the push server.
     */
    public static void deliverCustomMessage(Context context, String message, String extra) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (isPushStopped(app)) {
            return;
        }
        sendToMessageReceiver(app, new Intent().putExtra(JPushMessageReceiver.EXTRA_CMD, JPushMessageReceiver.CMD_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_CONTENT, message)
                .putExtra(JPushMessageReceiver.EXTRA_EXTRAS, extra));
    }

    private static void sendToMessageReceiver(Context app, Intent intent) {
        intent.setAction(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    private static synchronized String obtainRegistrationId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // Random hex cut to 19 characters; JPush gets the id from its server.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
