// Stand-in for Umeng Share's log helper com.umeng.socialize.utils.Log (not served by any
// registry): writes to android.util.Log when LOG is on.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;

    public static void d(String tag, String msg) {
        if (LOG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            android.util.Log.e(tag, msg);
        }
    }
}
