/*
 * Sets the app icon's badge through the launcher provider's change_badge call, passing the package
 * name, the launch activity's class name and the count in a Bundle. It returns without calling
 * when no launch activity exists. Any exception from the lookup or the call is printed and
 * dropped, so the caller cannot tell whether the badge changed.
 */
package com.dalvirio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Huawei (EMUI): the launcher's settings provider takes the count through its "change_badge" call.
 */
public class HuaweiBadger implements BadgeUtil.BadgeUpdater {

    static final String URI = "content://com.huawei.android.launcher.settings/badge/";

    @Override
    public void updateBadge(Context context, int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null || launchIntent.getComponent() == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launchIntent.getComponent().getClassName());
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse(URI), "change_badge", null, extra);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
