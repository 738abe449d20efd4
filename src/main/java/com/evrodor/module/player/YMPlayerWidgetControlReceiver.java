/*
 * Handles notification broadcasts by reading the EXTRA_KEY value: switch toggles playback, close
 * pauses silently, and open-app launches the app. After a toggle or a close, PlayerManager's
 * notifyJsCallback runs 500 ms later through a handler.
 */
package com.evrodor.module.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evrodor.module.base.YeemiaoApp;

public class YMPlayerWidgetControlReceiver extends BroadcastReceiver {
    /**
     * Handler() takes the looper of the thread that creates the receiver, and the delayed
     * callbacks run there.
     */
    private Handler handler = new Handler();
    @Override
    public void onReceive(Context context, Intent intent) {
        final String extra = intent.getStringExtra(PlayNotification.EXTRA_KEY);
        if (PlayNotification.ACTION_SWITCH.equals(extra)) {
            PlayerManager.getInstance().togglePlayPause();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.getInstance().notifyJsCallback();
                }
            }, 500);
        } else if (PlayNotification.ACTION_CLOSE.equals(extra)) {
            // Close pauses silently rather than stopping playback.
            PlayerManager.getInstance().setPausedSilently(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.getInstance().notifyJsCallback();
                }
            }, 500);
        } else if (PlayNotification.ACTION_OPEN_APP.equals(extra)) {
            // While the app has activities alive (the activity tracker's count), the tap does not
            // launch it again.
            if (YeemiaoApp.getInstance().getUnreadCount() > 0) {
                return;
            }
            // The launch intent from getLaunchIntentForPackage carries FLAG_ACTIVITY_NEW_TASK,
            // which startActivity from a receiver context requires.
            Intent activityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(activityIntent);
        }
    }
}
