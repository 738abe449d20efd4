/*
 * Thin wrappers around android.util.Log at the info, debug, error and warning levels. The debug
 * variant first splits long messages into chunks of at most 2000 characters and logs each chunk as
 * its own entry, so long text appears in several consecutive lines.
 */
package com.evrodor.common.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static final int MAX_SEGMENT_LENGTH = 2000;

    private static String[] splitMessage(String message) {
        // An empty or null message is returned unchanged as a single element, so the caller still
        // logs once.
        if (TextUtils.isEmpty(message)) {
            return new String[]{message};
        }
        if (message.length() > MAX_SEGMENT_LENGTH) {
            int maxSize;
            // The chunk count rounds up. For example, 4500 characters gives 2 full chunks plus a
            // remainder of 500, so 3 chunks covering 0 to 2000, 2000 to 4000 and 4000 to 4500.
            maxSize = message.length() / MAX_SEGMENT_LENGTH;
            if (message.length() % MAX_SEGMENT_LENGTH > 0) {
                maxSize += 1;
            }
            int pos = 0;
            String[] result = new String[maxSize];
            int i = 0;
            while (i < maxSize - 1) {
                result[i] = message.substring(pos, pos + MAX_SEGMENT_LENGTH);
                pos += MAX_SEGMENT_LENGTH;
                i += 1;
            }
            // The last chunk takes the rest of the string, which is between 1 and 2000 characters
            // long.
            result[i] = message.substring(pos);
            return result;
        }
        return new String[]{message};
    }


    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebugChunked(String tag, String msg) {
        String[] split = splitMessage(msg);
        for (String s : split) {
            Log.d(tag, s);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
