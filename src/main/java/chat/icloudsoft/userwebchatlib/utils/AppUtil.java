/*
 * Holds the library's global setup and two screen helpers. init must run before anything reads
 * ContextHelper or the three addresses, since they are plain static fields that stay null until
 * then.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;

/**
 * Entry of the chat library: keeps the context and the server addresses given by the app.
 */
public class AppUtil {
    /** WebSocket address of the chat server */
    public static String wsUrl;
    /** address files are downloaded from (file name appended) */
    public static String downLoadUrl;
    /** address files are uploaded to */
    public static String uploadUrl;

    public static void init(Context context, String wsUrl, String downLoadUrl, String uploadUrl) {
        ContextHelper.context = context;
        AppUtil.wsUrl = wsUrl;
        AppUtil.downLoadUrl = downLoadUrl;
        AppUtil.uploadUrl = uploadUrl;
    }

    /** closes the chat connection when the app leaves the chat */
    public static void exitLogin() {
        ConnectionManager.disconnect();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5, where plain truncation would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /** height of the screen in pixels */
    public static int getHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
