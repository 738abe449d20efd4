/*
 * Builds and shows the foreground notification for a PlayService, using a custom RemoteViews with
 * the title, a play/pause button, a close button and cover art loaded with Glide. The buttons and
 * the notification tap each send a broadcast with the PLAYER_WIDGET_RECEIVER action, restricted to
 * this package. Each carries ACTION_SWITCH, ACTION_CLOSE or ACTION_OPEN_APP under EXTRA_KEY for
 * the receiver to dispatch. One instance is kept per service, and the views are rebuilt from the
 * service state on every showNotification call, which posts startForeground half a second later on
 * the service's main looper.
 */
package com.evrodor.module.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.evrodor.common.glide.RoundedCornerTransform;
import com.evrodor.yeemiao.R;

public class PlayNotification {

    /**
     * Key and values shared with YMPlayerWidgetControlReceiver, which compares against these same
     * constants.
     */
    public static final String EXTRA_KEY = "key_data_extra";
    public static final String ACTION_SWITCH = "data_extra_player_switch";
    public static final String ACTION_CLOSE = "data_extra_player_close";
    public static final String ACTION_OPEN_APP = "data_extra_player_open_app";

    private static final String WIDGET_ACTION = "android.intent.action.PLAYER_WIDGET_RECEIVER";
    private static final String NOTIFICATION_CHANNEL_ID = "CHANNEL_ID";
    private static final String NOTIFICATION_CHANNEL_NAME = "YM_PLAYER";

    /**
     * Source of play info and playing state, and the context for every system service, intent and
     * Glide request here.
     */
    private PlayService service;
    private NotificationManager notificationManager;
    private android.app.NotificationChannel channel;
    /**
     * The same id goes to startForeground and to the Glide NotificationTarget, so the artwork
     * updates the notification that was posted.
     */
    private static final int NOTIFICATION_ID = 17;
    private PendingIntent openAppIntent;
    private static final int UPDATE_DELAY_MS = 500;

    private Handler handler;
    /**
     * Holds the views of the latest build; loadArtwork writes into it, so buildNotification must
     * have run first.
     */
    private RemoteViews remoteViews;

    private static PlayNotification instance;

    private PlayNotification(PlayService service) {
        this.service = service;
        // Bound to the service's main looper, so the delayed startForeground runs on the main
        // thread whatever thread calls showNotification.
        handler = new Handler(this.service.getMainLooper());
    }

    /**
     * A different service than the one kept replaces it with a fresh instance.
     */
    public static PlayNotification getInstance(PlayService service) {
        // Example: when the service is recreated, the stored instance still refers to the old one,
        // so a new instance with its own handler replaces it.
        if (instance == null || instance.service != service) {
            synchronized (PlayNotification.class) {
                if (instance == null || instance.service != service) {
                    instance = new PlayNotification(service);
                }
            }
        }
        return instance;
    }

    public void showNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Channels exist only from Android O; one is created per instance, at IMPORTANCE_LOW and
        // with no badge.
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        final Notification notification = buildNotification();
        // A null notification means there is no play info, in which case nothing is shown and no
        // artwork is loaded.
        if (notification != null) {
            loadArtwork(notification);
            // Calls in quick succession each post their own startForeground, and each one uses the
            // notification built during that call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    service.startForeground(NOTIFICATION_ID, notification);
                }
            }, UPDATE_DELAY_MS);
        }
    }


    private Notification buildNotification() {
        PlayInfo info = service.getPlayInfo();
        if (info == null) {
            return null;
        }
        Notification notification;
        // The ticker text is a string resource followed directly by the title, with no separator.
        String tickerText = service.getResources().getString(R.string.q0) + info.title;
        RemoteViews remoteViews = buildRemoteViews();
        PendingIntent clickIntent = createOpenAppIntent();

        // Below Jelly Bean the fields are set on a raw Notification; from Jelly Bean on, the
        // compat builder is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification();
            notification.icon = R.drawable.l7;
            notification.tickerText = tickerText;
            notification.contentIntent = clickIntent;
            notification.contentView = remoteViews;
            notification.priority = Notification.PRIORITY_MAX;
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.l7).setContentTitle(tickerText).setContent(remoteViews).setContentIntent(clickIntent);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }
            // With no vibration, sound or lights, and with setOnlyAlertOnce, repeated updates
            // under the same id do not alert again.
            builder.setVibrate((long[])null)
                    .setOnlyAlertOnce(true)
                    .setSound((Uri)null)
                    .setLights(0, 0, 0)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
        }
        return notification;
    }


    private PendingIntent createOpenAppIntent() {
        // Built once and then reused, since only the fixed ACTION_OPEN_APP extra goes into it.
        if (openAppIntent == null) {
            Intent intent = new Intent(WIDGET_ACTION);//设置action
            intent.setPackage(service.getPackageName());
            intent.putExtra(EXTRA_KEY, ACTION_OPEN_APP);//传递参数
            // Request codes 0, 1 and 2 keep the switch, close and open-app PendingIntents apart.
            // They share action and package, and PendingIntent matching ignores extras, so equal
            // codes with FLAG_UPDATE_CURRENT would overwrite one another's extra.
            openAppIntent = PendingIntent.getBroadcast(service, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return openAppIntent;
    }

    private RemoteViews buildRemoteViews() {
        String packageName = service.getPackageName();
        // A fresh RemoteViews is made on each build, so every field must be set again.
        remoteViews = new RemoteViews(packageName, R.layout.tj);
        PlayInfo info = service.getPlayInfo();
        if (info != null) {
            remoteViews.setTextViewText(R.id.am3, info.title);
        }

        // 播放暂停
        if (service.isPlaying()) {
            // The icon is chosen from service.isPlaying at build time, so it changes only when
            // showNotification runs again.
            remoteViews.setImageViewResource(R.id.v8, R.drawable.l8);
        } else {
            remoteViews.setImageViewResource(R.id.v8, R.drawable.l_);
        }
        Intent switchIntent = new Intent(WIDGET_ACTION);//设置action
        switchIntent.setPackage(packageName);
        switchIntent.putExtra(EXTRA_KEY, ACTION_SWITCH);//传递参数
        PendingIntent switchIntentPI = PendingIntent.getBroadcast(service, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.v8, switchIntentPI);

        //关闭
        Intent closeIntent = new Intent(WIDGET_ACTION);//设置action
        closeIntent.setPackage(packageName);
        closeIntent.putExtra(EXTRA_KEY, ACTION_CLOSE);//传递参数
        PendingIntent closeIntentPI = PendingIntent.getBroadcast(service, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.us, closeIntentPI);
        return remoteViews;
    }

    private void loadArtwork(final Notification notification) {
        int id = R.id.uu;
        PlayInfo info = service.getPlayInfo();
        // Without play info, or with an empty cover URL, the fallback drawable is set and no image
        // request is made.
        if(info == null || TextUtils.isEmpty(info.cover)){
            remoteViews.setImageViewResource(id, R.drawable.l7);
            return;
        }
        // NotificationTarget posts the notification again under NOTIFICATION_ID once the bitmap
        // arrives, so the artwork appears after the first display.
        NotificationTarget target = new NotificationTarget(service, id, remoteViews, notification, NOTIFICATION_ID);
        // Size comes from two dimension resources, and both corner radii come from a single one;
        // the error image is the same fallback drawable.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.l7)
                .override((int)service.getResources().getDimension(R.dimen.hr), (int)service.getResources().getDimension(R.dimen.fl))
                .centerCrop()
                .transform(new RoundedCornerTransform((int)service.getResources().getDimension(R.dimen.lc),(int)service.getResources().getDimension(R.dimen.lc)));
        Glide.with(service).asBitmap().load(info.cover).apply(options).into(target);
    }

}
