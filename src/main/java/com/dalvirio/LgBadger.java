/*
 * Sets the icon badge with a single BADGE_COUNT_UPDATE broadcast carrying the count, the package
 * name and the launch activity class. Without a launch activity nothing is sent. Any exception is
 * printed and ignored, so the caller gets no signal of failure.
 */
package com.dalvirio;

import android.content.Context;
import android.content.Intent;

/**
 * LG: the launcher listens for the BADGE_COUNT_UPDATE broadcast.
 */
public class LgBadger implements BadgeUtil.BadgeUpdater {

    @Override
    public void updateBadge(Context context, int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null || launchIntent.getComponent() == null) {
                return;
            }
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count", count);
            badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
            context.sendBroadcast(badgeIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
