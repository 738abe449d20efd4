/*
 * Sets the icon badge with two broadcasts carrying the same count. One is keyed by the launch
 * component flattened to its short package/class form, the other by the package name alone. Both
 * are sent on every call. Without a launch activity nothing is sent, and exceptions are printed
 * and swallowed, so a missing receiver is never reported to the caller.
 */
package com.dalvirio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * HTC Sense: two launcher broadcasts, one naming the launch component, one naming the package.
 */
public class HtcBadger implements BadgeUtil.BadgeUpdater {

    @Override
    public void updateBadge(Context context, int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null || launchIntent.getComponent() == null) {
                return;
            }
            ComponentName component = launchIntent.getComponent();
            Intent notification = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            notification.putExtra("com.htc.launcher.extra.COMPONENT", component.flattenToShortString());
            notification.putExtra("com.htc.launcher.extra.COUNT", count);
            context.sendBroadcast(notification);

            Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            shortcut.putExtra("packagename", component.getPackageName());
            shortcut.putExtra("count", count);
            context.sendBroadcast(shortcut);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
