/*
 * Keeps a static stack of activities that callers push and pop themselves. Nothing here clears it,
 * so an activity stays referenced until it is popped.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the chat's open activities.
 */
public class ActivityManager {
    private static final Stack<Activity> activityStack = new Stack<>();

    public static void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** removes the activity from the stack */
    public static void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /** removes the activity from the stack and finishes it */
    public static void popStackActivity(Activity activity) {
        if (activity != null) {
            // The activity is removed first, and finish is skipped when it is already finishing,
            // so calling this twice does no harm.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
