/*
 * String.valueOf makes a null message print as the text "null".
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.util.Log;

public class LogUtil {

    public static void showLogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void showLogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
