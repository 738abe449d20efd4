/*
 * Declares native signing and APK signature methods, all backed by the "yeemiao" library that the
 * static block loads on first use of the class.
 */
package com.evrodor.module.base;

import android.content.Context;

public class Auth {
    static {
        System.loadLibrary("yeemiao");
    }

    public native static String getApiSign(String url);

    public native static String getApkSign(Context context);

    public native static boolean checkApkSignature(Context context);

    public native static String getChatSign(String msg);
}
