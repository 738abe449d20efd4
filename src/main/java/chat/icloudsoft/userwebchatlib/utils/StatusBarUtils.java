/*
 * Does nothing below API 21. The draws-system-bar flag makes the window paint the status bar
 * background, which setStatusBarColor needs in order to show.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /** colours the status bar of the activity's window (API 21 and later) */
    public static void setWindowStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
