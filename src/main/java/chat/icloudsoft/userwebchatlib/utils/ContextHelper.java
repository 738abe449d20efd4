/*
 * A plain static field that is null until AppUtil.init runs, and any code may reassign it.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

/**
 * Holds the application context given to {@link AppUtil#init}.
 */
public class ContextHelper {
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
