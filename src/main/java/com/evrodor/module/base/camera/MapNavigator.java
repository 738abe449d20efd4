/*
 * Launches turn-by-turn navigation in one of four third-party map apps and computes the distance
 * between two points. openNavigation picks the app from a type constant and, for every type except
 * the default, converts the coordinates through CoordinateConverter. The private openers then
 * build an app-specific URI and start it as an intent. Each opener catches any launch failure,
 * such as the app not being installed, and shows a toast instead.
 */
package com.evrodor.module.base.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.ui.BaseActivity;

public class MapNavigator {
    public static final int MAP_TYPE_DEFAULT = 1;
    public static final int MAP_TYPE_AMAP = 2;//高德
    public static final int MAP_TYPE_TENCENT = 3;//腾讯
    public static final int MAP_TYPE_GOOGLE = 4;//谷歌

    public static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    public static final String AMAP_PACKAGE = "com.autonavi.minimap";
    public static final String TENCENT_PACKAGE = "com.tencent.map";
    public static final String GOOGLE_PACKAGE = "com.google.android.apps.maps";


    public static double distanceMeters(double fromLat, double fromLong,
                                        double toLat, double toLong) {
        // Each coordinate is divided by the same constant before the trig calls.
        double radLatitude1 = fromLat / 57.2940041824623;
        double radLongitude1 = fromLong / 57.2940041824623;
        double radLatitude2 = toLat / 57.2940041824623;
        double radLongitude2 = toLong / 57.2940041824623;
        // The acos argument is the dot product of the two points' unit vectors, equal to cos lat1
        // cos lat2 cos(lon1 - lon2) + sin lat1 sin lat2. The resulting angle is multiplied by
        // 6371000 to give the returned value.
        return Math.acos(Math.cos(radLatitude1) * Math.cos(radLongitude1)
                * Math.cos(radLatitude2) * Math.cos(radLongitude2)

                + Math.cos(radLatitude1) * Math.sin(radLongitude1)
                * Math.cos(radLatitude2) * Math.sin(radLongitude2)

                + Math.sin(radLatitude1) * Math.sin(radLatitude2)) * 6371000;
    }


    /**
     * 按地图类型调起对应地图的导航
     *
     * @param mapType      地图类型
     * @param hospitalName 目的地名称
     * @param lat          纬度
     * @param lng          经度
     */
    public static void openNavigation(BaseActivity activity, int mapType, String hospitalName, double lat, double lng) {

        // The default type passes lat and lng to Baidu unconverted; the other types convert first,
        // and an unknown type does nothing.
        if (mapType == MAP_TYPE_DEFAULT) {
            openBaidu(activity, hospitalName, String.valueOf(lat), String.valueOf(lng));
        } else if (mapType == MAP_TYPE_AMAP) {
            double[] targetWgs84 = CoordinateConverter.bd09ToWgs84(lat, lng);
            // Index 0 of the converted pair is used as latitude and index 1 as longitude; dev and
            // t are passed through as "1" and "0".
            openAmap(activity, hospitalName, String.valueOf(targetWgs84[0]), String.valueOf(targetWgs84[1]), "1", "0");
        } else if (mapType == MAP_TYPE_TENCENT) {
            double[] targetGcj02 = CoordinateConverter.bd09ToGcj02(lat, lng);
            openTencent(activity, hospitalName, String.valueOf(targetGcj02[0]), String.valueOf(targetGcj02[1]));
        } else if (mapType == MAP_TYPE_GOOGLE) {
            double[] targetWgs84 = CoordinateConverter.bd09ToWgs84(lat, lng);
            openGoogle(activity, hospitalName, String.valueOf(targetWgs84[0]), String.valueOf(targetWgs84[1]));
        }
    }


    //调起高德地图导航

    private static void openAmap(Context context, String hospitalName, String lat, String lng, String dev, String t) {
        StringBuilder append = new StringBuilder("amapuri://route/plan/?")
                .append("&dlat=").append(lat)
                .append("&dlon=").append(lng)
                .append("&dname=").append(hospitalName)
                .append("&dev=").append(dev)
                .append("&t=").append(t);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(append.toString()));
            // setPackage restricts the view intent to the Amap app; if that app is absent,
            // startActivity throws and the catch shows the toast.
            intent.setPackage(AMAP_PACKAGE);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("打开高德地图错误");
        }
    }

    //调起百度地图导航

    private static void openBaidu(Context context, String hospitalName, String lat, String lng) {
        StringBuilder append = new StringBuilder("intent://map/direction?")
                .append("destination=latlng:").append(lat)
                .append(",").append(lng)
                .append("|name:").append(hospitalName)
                .append("&mode=driving")
                .append("&src=").append("thirdapp.navi.com.evrodor.yeemiao.小豆苗").append("#Intent;scheme=bdapp;package=").append(BAIDU_PACKAGE).append(";end");
        try {
            context.startActivity(Intent.getIntent(append.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("打开百度地图错误");
        }
    }


    //调起腾讯地图导航
    private static void openTencent(Context context, String hospitalName, String lat, String lng) {
        // Asks for driving directions with the name and coordinates as the destination, policy=2
        // and the app name as referer. No package is set, so any handler of qqmap URIs can take
        // it.
        StringBuilder sb = new StringBuilder("qqmap://map/routeplan?type=drive")
                .append("&to=").append(hospitalName)
                .append("&tocoord=").append(lat).append(",").append(lng)
                .append("&policy=2")
                .append("&referer=").append("小豆苗");

        try {
            context.startActivity(Intent.getIntent(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("打开腾讯地图错误");
        }
    }

    //调起google导航
    private static void openGoogle(Context context, String hospitalName, String lat, String lng) {
        // Only the coordinates are sent; hospitalName is not part of the URI.
        StringBuilder sb = new StringBuilder("google.navigation:")
                .append("q=").append(lat).append(",").append(lng);

        try {
            Intent intent = Intent.getIntent(sb.toString());
            intent.setPackage(GOOGLE_PACKAGE);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("打开谷歌地图错误");
        }
    }
}
