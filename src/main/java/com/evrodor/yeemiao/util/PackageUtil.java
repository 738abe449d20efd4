/*
 * Asks the common AppUtils with the application instance, so callers need no Context.
 */
package com.evrodor.yeemiao.util;

import com.evrodor.common.util.AppUtils;
import com.evrodor.module.base.YeemiaoApp;

/**
 * Whether an app is installed on this device.
 */
public class PackageUtil {

    public static boolean isAppInstalled(String packageName) {
        return AppUtils.isAppInstalled(YeemiaoApp.getInstance(), packageName);
    }
}
