package com.evrodor.yeemiao.model.api;

import android.os.Build;

import com.evrodor.module.base.YeemiaoApp;

import java.util.Locale;

import org.openudid.OpenUDID_manager;

/**
 * 工具类
 */
public class Utils {

    /**
     * Android 客户端信息
     * {
     * "appVersion": "1",
     * "appPlatform": "android",
     * "deviceCode": "c598b003-1ad2-4beb-9635-60714645",
     * "clientIp": "127.0.0.1"
     * }
     */
    public static String getClientInfo() {
        // Locale.CHINESE is passed as a fourth format argument, not as the locale, so it is
        // unused.
        return String.format("{\"appVersion\":\"%1$d\",\"appPlatform\":\"android\",\"deviceCode\":\"%2$s\",\"clientIp\":\"%3$s\"}",
                YeemiaoApp.getInstance().getSession().getVersionCode(), OpenUDID_manager.getOpenUDID(), YeemiaoApp.getInstance().getSession().getIp(), Locale.CHINESE);
    }

    /**
     * xdm/1.0.0;appBuild/100;Android/4.3
     */
    public static String getUserAgent() {
        // Version code fills the %d slot, so getVersionCode must return an integer type.
        return String.format("xdm/%1$s;appBuild/%2$d;Android/%3$s", YeemiaoApp.getInstance().getSession()
                .getVersionName(), YeemiaoApp.getInstance().getSession().getVersionCode(), Build.VERSION.RELEASE);
    }
}
