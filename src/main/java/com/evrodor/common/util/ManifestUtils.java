/*
 * Looks up one application meta-data entry of this package through PackageManager with
 * GET_META_DATA and returns it as text, or null when the package, the bundle or the key is
 * missing.
 */
package com.evrodor.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取本应用 AndroidManifest 中的配置
 */
public class ManifestUtils {

    /**
     * 读取 application 节点下的 meta-data
     *
     * @param context context
     * @param key     meta-data 的 name
     * @return 值 (非字符串的值转成字符串); 没有时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // String.valueOf gives the decimal or true/false text of an integer or boolean entry.
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
