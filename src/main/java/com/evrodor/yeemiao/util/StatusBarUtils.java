/*
 * Adjusts how an activity looks under the system status bar. setStatusBarColor paints the bar.
 * fitStatusBar pads a view down by the bar's height wherever isTranslucentSupported says the bar
 * may overlap content.
 */
package com.evrodor.yeemiao.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar colour of the older screens.
 */
public class StatusBarUtils {

    /**
     * Colours the status bar (Lollipop and later; earlier systems keep theirs).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this window flag the system bar background is not drawn by the window, so
            // the colour set on the next line would not show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Whether the system draws a translucent status bar over the content (KitKat and later).
     */
    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Moves the view below a translucent status bar by the bar's height.
     */
    public static void fitStatusBar(View view) {
        if (isTranslucentSupported()) {
            // Adds to the existing top padding rather than replacing it, so calling this twice on
            // one view pads it twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + com.evrodor.common.util.StatusBarUtils.getStatusBarHeight(),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
