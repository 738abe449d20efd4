/*
 * Builds the clientInfo and User-Agent header values and caches them. Also signs request
 * parameters by adding a timestamp and a lowercase signature computed from the JSON of all
 * parameters.
 */
package com.evrodor.module.base.api;

import android.os.Build;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.Auth;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.config.DeviceInfo;

import java.util.Locale;
import java.util.Map;

/**
 * API验证
 *
 */
public class ApiSigner {

    private static String clientInfoCache;
    private static String userAgentCache;

    public static String getClientInfo() {
        if (clientInfoCache == null) {
            String deviceCodeStr = DeviceInfo.getDeviceCode();
            String clientInfoStr = String.format(Locale.CHINESE, "{\"appVersion\":\"%1$d\",\"appPlatform\":\"android\",\"deviceCode\":\"%2$s\",\"channel\":\"%3$s\"}", YeemiaoApp.getInstance().getAppComponent().getVersionCode(), deviceCodeStr, AppConfig.getInstance().getChannel());
            // Cached only once a device code exists, so the string is rebuilt on each call until
            // then.
            if (deviceCodeStr == null) {
                return clientInfoStr;
            } else {
                clientInfoCache = clientInfoStr;
            }
        }
        return clientInfoCache;
    }

    public static String getUserAgent() {
        if (userAgentCache == null) {
            // Computed once; the version and OS release are read only on the first call.
            userAgentCache = String.format(Locale.CHINESE, "xdm/%1$s;appBuild/%2$d;Android/%3$s", YeemiaoApp.getInstance().getAppComponent().getVersionName(), YeemiaoApp.getInstance().getAppComponent().getVersionCode(), Build.VERSION.RELEASE);
        }
        return userAgentCache;
    }

    private static final String SIGN_PARAM = "sign";
    private static final String TIMESTAMP_PARAM = "timestamp";

    public static void addSignature(String signKey, String timestamp, Map<String, Object> params) {
        // A null or empty map is left unsigned, with no timestamp added.
        if (params == null || params.size() == 0) {
            return;
        }

        // The old signature is removed first so it is not part of the signed JSON, and the
        // timestamp is added before signing so it is covered. With a sorted map, such as
        // JsonPostRequest's TreeMap, the key order in that JSON is fixed.
        params.remove(signKey);
        params.put(timestamp, System.currentTimeMillis());
        params.put(signKey, Auth.getApiSign(GsonUtils.toJson2(params)).toLowerCase());
    }

    public static void signParams(Map<String, Object> params) {
        addSignature(SIGN_PARAM, TIMESTAMP_PARAM, params);
    }
}
