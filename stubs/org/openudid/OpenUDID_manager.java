// Stand-in for OpenUDID's org.openudid.OpenUDID_manager (not served by any registry): a small
// working replacement. sync(context) makes an open device id once (from the device's ANDROID_ID
// when there is a usable one, else a random 64-bit hex id) and keeps it in SharedPreferences, so
// the same id is read back on every later start; getOpenUDID() answers it (null before sync).
// The original also compared ids with other OpenUDID apps on the device; this one does not.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

public class OpenUDID_manager {
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String PREF_KEY = "openudid";

    private static volatile String openUDID;

    /**
     * Finishes before returning, so getOpenUDID answers at once; OpenUDID's sync can return first
     * and set the id later, after asking other apps' services.
     */
    public static synchronized void sync(Context context) {
        if (openUDID != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREF_KEY, null);
        if (stored == null) {
            stored = generate(context);
            prefs.edit().putString(PREF_KEY, stored).apply();
        }
        openUDID = stored;
    }

    public static String getOpenUDID() {
        return openUDID;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    private static String generate(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The emulator id and one id shared by many devices are not unique, as OpenUDID notes.
        if (androidId != null && androidId.length() >= 15 && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        return Long.toHexString(new SecureRandom().nextLong());
    }
}
