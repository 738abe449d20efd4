/*
 * Stores the flag as the string "true" or "false" under one key of the chat's preference file, and
 * a missing key reads as false. The context comes from ContextHelper, so AppUtil.init must run
 * first.
 */
package chat.icloudsoft.userwebchatlib.utils;

/**
 * Whether the background unread-message service is running, kept in the chat's preferences.
 */
public class PreferenceHelper {
    private static final String RUN_UNREAD_SERVICE_KEY = "RUN_UNREAD_SERVICE_KEY";

    public static void runUnreadService(boolean running) {
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, RUN_UNREAD_SERVICE_KEY, String.valueOf(running));
    }

    public static boolean isRunningUnreadService() {
        return Boolean.parseBoolean(SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, RUN_UNREAD_SERVICE_KEY, "false"));
    }
}
