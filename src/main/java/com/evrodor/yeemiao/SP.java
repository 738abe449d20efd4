package com.evrodor.yeemiao;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrodor.module.base.YeemiaoApp;

/**
 * One named preferences file of the older screens (the user, the splash advert, a login ...);
 * each put is saved at once.
 */
public class SP {

    private static final String DEFAULT_NAME = "DEFAULT";
    private static SP defaultSP;

    private final SharedPreferences preferences;

    public SP(String name) {
        preferences = YeemiaoApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The app-wide preferences file.
     */
    public static synchronized SP getDefaultSP() {
        if (defaultSP == null) {
            defaultSP = new SP(DEFAULT_NAME);
        }
        return defaultSP;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
