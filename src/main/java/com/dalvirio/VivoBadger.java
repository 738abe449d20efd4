/*
 * Sets the icon badge with one broadcast naming the package, the launch activity class and the
 * count. Without a launch activity it returns before sending anything. Exceptions are printed and
 * swallowed, so callers never learn whether the launcher received it.
 */
package com.dalvirio;

import android.content.Context;
import android.content.Intent;

/**
 * vivo (Funtouch OS): the launcher listens for CHANGE_APPLICATION_NOTIFICATION_NUM.
 */
public class VivoBadger implements BadgeUtil.BadgeUpdater {

    @Override
    public void updateBadge(Context context, int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null || launchIntent.getComponent() == null) {
                return;
            }
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", launchIntent.getComponent().getClassName());
            intent.putExtra("notificationNum", count);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
