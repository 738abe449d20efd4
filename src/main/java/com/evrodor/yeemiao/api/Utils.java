/*
 * Builds the two identity headers that JsonRequest adds to every request.
 */
package com.evrodor.yeemiao.api;

import android.os.Build;

import com.evrodor.module.base.YeemiaoApp;

import java.util.Locale;

import org.openudid.OpenUDID_manager;

public class Utils {

    public static String getClientInfo() {
        // appVersion is formatted with %d, so the version code must be an integer type or
        // String.format throws.
        return String.format("{\"appVersion\":\"%1$d\",\"appPlatform\":\"android\"," +
                        "\"deviceCode\":\"%2$s\",\"clientIp\":\"%3$s\"}",
                YeemiaoApp.getInstance().getAppComponent().getVersionCode(), OpenUDID_manager.getOpenUDID(),
                YeemiaoApp.getInstance().getSession().getIp(), Locale.CHINESE);
    }

    public static String getUserAgent() {
        // For version name 3.1, version code 31 and Android release 10, this gives
        // xdm/3.1;appBuild/31;Android/10.
        return String.format("xdm/%1$s;appBuild/%2$d;Android/%3$s",
                YeemiaoApp.getInstance().getAppComponent().getVersionName(),
                YeemiaoApp.getInstance().getAppComponent().getVersionCode(),
                Build.VERSION.RELEASE);
    }

}
