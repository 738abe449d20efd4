/*
 * Declares native getters for WX, QQ and Sina app ids and keys, plus Test variants, all served by
 * the "yeemiao" library that the static block loads.
 */
package com.evrodor.module.base;

public class Config {
    static {
        // Auth loads the same library. A second loadLibrary of an already loaded library does
        // nothing, so either class may be used first.
        System.loadLibrary("yeemiao");
    }

    public static native String getWXAppId();

    public native static String getWXAppSecret();

    public native static String getQQAppId();

    public native static String getQQAppKey();

    public native static String getSinaAppId();

    public native static String getSinaAppSecret();

    public native static String getTestWXAppId();

    public native static String getTestWXAppSecret();

    public native static String getTestQQAppId();

    public native static String getTestQQAppKey();

}
