/*
 * Keeps one shared notification channel id and registers Android notification channels for it. On
 * API 26 and up, createChannel maps the sound and vibration flags to one of four fixed ids,
 * registers a high-importance channel under that id and keeps the id. createBuilder then builds
 * notifications on the last id chosen. If createBuilder runs before any createChannel call, it
 * uses the sound-and-vibration id set in the constructor. Below API 26, createChannel does nothing
 * and builders get no channel.
 */
package com.evrodor.module.base.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public class NotificationChannels {

    /**
     * Each sound and vibration combination gets its own id, because registering an existing id
     * again does not change that channel's sound or vibration. The id also serves as the channel's
     * visible name.
     */
    private static String VOICE_VIBRATION_KEY = "on_voice_vibration";
    private static String VOICE_KEY = "on_voice";
    private static String VIBRATION_KEY = "on_vibration";
    private static String SILENT_KEY = "off_voice_vibration";

    private static NotificationChannels instance;
    private String channelId;

    private NotificationChannels() {
        // A builder made before any createChannel call uses this sound-and-vibration id.
        channelId = VOICE_VIBRATION_KEY;
    }

    /**
     * Lazily creates the single instance; synchronized so two threads making the first call still
     * get the same object.
     */
    public static synchronized NotificationChannels getInstance() {
        if (instance == null) {
            instance = new NotificationChannels();
        }
        return instance;
    }

    // picks the channel id from the sound/vibration combination and registers that channel
    public void createChannel(Context context, boolean voice, boolean vibration) {
        // Below API 26 this method leaves channelId unchanged and registers nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // For example, voice=false and vibration=true selects "on_vibration", and both
                // false selects "off_voice_vibration".
                if (voice && vibration) {
                    channelId = VOICE_VIBRATION_KEY;
                } else if (voice) {
                    channelId = VOICE_KEY;
                } else if (vibration) {
                    channelId = VIBRATION_KEY;
                } else {
                    channelId = SILENT_KEY;
                }
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                if (voice) {
                    channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                } else {
                    // A null sound makes the channel silent.
                    channel.setSound(null, null);
                }
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(vibration);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                // If registration throws, the catch below only prints the error, and channelId has
                // already switched to the new id.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The pre-API-26 constructor takes no channel; otherwise the id from the last createChannel is
     * used.
     */
    public NotificationCompat.Builder createBuilder(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, channelId) : new NotificationCompat.Builder(context);
    }
}
