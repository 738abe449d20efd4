/*
 * Reads the active NetworkInfo from ConnectivityManager and reports either a connected flag or the
 * connected network's type, with -1 when nothing is active or connected. The no-argument methods
 * use CommonApp.getContext(); isNetworkConnected, isConnected and isAvailable all return
 * isNetworkAvailable's result, and getNetworkTypeName turns a type into a label.
 */
package com.evrodor.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrodor.common.CommonApp;

/**
 * Network state: the active network's type (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, -1
 * when there is none) and whether it is connected.
 */
public class NetworkUtils {
    public static final int TYPE_NONE = -1;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated like having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo(CommonApp.getContext());
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static int getNetworkType() {
        return getNetworkType(CommonApp.getContext());
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected still counts as none, so a type is only
        // returned for a connected link.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case TYPE_NONE:
                return "NONE";
            // Any type other than WIFI, MOBILE and -1, such as ethernet, is reported as OTHER.
            default:
                return "OTHER";
        }
    }
}
