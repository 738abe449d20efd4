package com.evrodor.yeemiao.model.api;

import android.os.Build;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiSigner;

import java.util.Locale;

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
        // The older Session (version code, device id, client IP) is gone; the current app's
        // client info header is sent instead.
        return ApiSigner.getClientInfo();
    }

    /**
     * xdm/1.0.0;appBuild/100;Android/4.3
     */
    public static String getUserAgent() {
        // Version code fills the %d slot, so getVersionCode must return an integer type.
        return String.format("xdm/%1$s;appBuild/%2$d;Android/%3$s", YeemiaoApp.getInstance().getAppComponent()
                .getVersionName(), YeemiaoApp.getInstance().getAppComponent().getVersionCode(), Build.VERSION.RELEASE);
    }
}
