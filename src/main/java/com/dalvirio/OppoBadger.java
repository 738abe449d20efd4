/*
 * Sets the icon badge by calling setAppBadgeCount on the badge provider with only the count; no
 * package or launch activity is looked up. If that call throws, for instance because nothing
 * answers the URI, the count goes out as a broadcast instead. That fallback runs inside the catch
 * block, so an exception from the broadcast reaches the caller.
 */
package com.dalvirio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * OPPO (ColorOS): the launcher's badge provider takes the count through "setAppBadgeCount"; where
 * the provider is absent the count goes out as the older "unsettledevent" broadcast.
 */
public class OppoBadger implements BadgeUtil.BadgeUpdater {

    static final String URI = "content://com.android.badge/badge";

    @Override
    public void updateBadge(Context context, int count) {
        try {
            Bundle extras = new Bundle();
            extras.putInt("app_badge_count", count);
            context.getContentResolver().call(Uri.parse(URI), "setAppBadgeCount", null, extras);
        } catch (Exception ex) {
            Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("pakeageName", context.getPackageName());
            intent.putExtra("number", count);
            intent.putExtra("upgradeNumber", count);
            context.sendBroadcast(intent);
        }
    }
}
