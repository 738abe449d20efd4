/*
 * Static checks and shortcuts around installed apps, the app's settings page, location switches,
 * location permissions and activity state. Each method queries the system afresh on every call and
 * keeps no state.
 */
package com.evrodor.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * 应用相关工具
 */
public class AppUtils {

    /**
     * 是否安装了某个应用
     *
     * @param context     context
     * @param packageName 包名
     * @return boolean
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // turned into false; on Android 11 and later, packages hidden by package visibility
            // rules also count as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开本应用的系统设置页
     *
     * @param context context
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 系统定位开关是否打开
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reads the single system location switch through LocationManagerCompat, whereas
        // isLocationServiceEnabled checks the GPS and network providers one by one.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * GPS 或网络定位服务是否可用
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 是否有定位权限 (精确或大致定位任一)
     *
     * @param context context
     * @return boolean
     */
    public static boolean hasLocationPermission(Context context) {
        // Either permission is enough, so a user who granted only approximate location still
        // passes.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Activity 是否可用 (非空、未结束、未销毁)
     *
     * @param activity activity
     * @return boolean
     */
    public static boolean isActivityValid(Activity activity) {
        // isDestroyed needs API 17; the check lets callers skip UI work on an activity that is
        // finishing or already destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
