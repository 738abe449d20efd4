package com.dalvirio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * XiaoMi
 */
public class XiaomiBadger implements BadgeUtil.BadgeUpdater {

    @Override
    public void updateBadge(Context context, int count) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification must belong to a channel; creating an already existing
            // channel again does no harm.
            if (Build.VERSION.SDK_INT >= 26) {
                // O: 26; Android 8.0
                NotificationChannel mChannel = new NotificationChannel("ym_notification_xm_channel", "ymxm",
                        NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(mChannel);
            }
            // A count of zero or less cancels the notification, which clears the badge.
            if (count > 0) {
                Intent resultIntent = new Intent();
                resultIntent.setClassName(context, "com.evrodor.module.splash.ui.SplashActivity");
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
                // the content intent is always fresh.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    builder = new NotificationCompat.Builder(context, "ym_notification_xm_channel");
                } else {
                    builder = new NotificationCompat.Builder(context);
                }
                Notification notification = builder.setSmallIcon(context.getApplicationInfo().icon)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("示例应用")
                        .setContentText("您还有未读消息哦~")
                        .setTicker("")
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .build();
                // 向通知添加未读消息数量
                final Field messageCountField = notification.getClass().getDeclaredField("extraNotification");
                // The count is set through a device-specific field by reflection. Where the field
                // or method is absent an exception is thrown and caught below, and because notify
                // comes after this, no notification is posted.
                final Object messageCountObject = messageCountField.get(notification);
                final Method messageCountMethod = messageCountObject.getClass().getDeclaredMethod("setMessageCount", int.class);
                messageCountMethod.invoke(messageCountObject, count);
                // 发送未读消息数量通知
                manager.notify(999999, notification);
            } else {
                // Uses the same id as notify, so only the badge notification is removed.
                manager.cancel(999999);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
