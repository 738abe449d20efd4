/*
 * Converts latitude/longitude between WGS-84, GCJ-02 and BD-09, taking and returning arrays
 * ordered {lat, lng}. WGS-84 to BD-09 passes through GCJ-02 first, and BD-09 to WGS-84 goes back
 * through GCJ-02 and then rounds to six decimals. The WGS/GCJ offset comes from transformLat and
 * transformLng and is skipped for points outside the box checked by isOutOfChina; the GCJ/BD step
 * is a small polar perturbation plus a fixed shift.
 */
package com.evrodor.module.base.camera;

import java.util.Locale;

/**
 * 经纬度坐标系转换：WGS-84、GCJ-02、BD-09
 */
public class CoordinateConverter {

    /**
     * Ellipsoid radius that wgs84ToGcj02 uses to turn the transform offsets into degrees.
     */
    public static double earthRadius = 6378245.0;

    private static double pi = 3.1415926535897932384626;

    private static double xPi = pi * 3000.0 / 180.0;

    /**
     * 偏心率平方  
     */
    private static double eccentricitySq = 0.00669342162296594323;

    public static double[] wgs84ToGcj02(double lat, double lng) {
        if (CoordinateConverter.isOutOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySq * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // magic * sqrtMagic is (1 - e² sin²φ)^1.5, so this divisor is the meridian radius of
        // curvature times pi/180; dLng below uses the prime-vertical radius scaled by cos φ.
        dLat = (dLat * 180.0) / ((earthRadius * (1 - eccentricitySq)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLng = lng + dLng;
        return new double[]{mgLat, mgLng};
    }
    private static double[] wgs84ToGcj02Raw(double lat, double lng) {
        if (CoordinateConverter.isOutOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySq * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((earthRadius * (1 - eccentricitySq)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLng = lng + dLng;
        return new double[]{mgLat, mgLng};
    }

    private static double[] gcj02ToWgs84(double lat, double lng) {
        // Inverts in one step by measuring the forward offset at the input point and subtracting
        // it: out = 2·in − f(in). If f moves the latitude by +0.0020, the result is the input
        // latitude minus 0.0020; outside the box f returns the input, so the point comes back
        // unchanged.
        double[] gps = wgs84ToGcj02(lat, lng);
        double lontitude = lng * 2 - gps[1];
        double latitude = lat * 2 - gps[0];
        return new double[]{latitude, lontitude};
    }

    private static double[] gcj02ToBd09(double lat, double lng) {
        // Treats lng as x and lat as y, nudges the polar radius and angle by small terms, then
        // shifts by 0.0065 in lng and 0.006 in lat.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLat, bdLng};
    }

    public static double[] bd09ToGcj02(double lat, double lng) {
        // Undoes gcj02ToBd09 in reverse order: the shift is removed first, then the perturbations
        // are evaluated at the shifted point and subtracted.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gLng = z * Math.cos(theta);
        double gLat = z * Math.sin(theta);
        return new double[]{gLat, gLng};
    }

    public static double[] wgs84ToBd09(double lat, double lng) {
        double[] gcj02 = wgs84ToGcj02Raw(lat, lng);
        return gcj02ToBd09(gcj02[0], gcj02[1]);
    }

    /**
     * 从百度返回的坐标转换成通用的GPS坐标
     */
    public static double[] bd09ToWgs84(double lat, double lng) {
        double[] gcj02 = bd09ToGcj02(lat, lng);
        double[] wgs84 = gcj02ToWgs84(gcj02[0], gcj02[1]);

        // Only this direction rounds, to six decimals, which is about 0.1 m of latitude.
        wgs84[0] = roundTo6Decimals(wgs84[0]);
        wgs84[1] = roundTo6Decimals(wgs84[1]);

        return wgs84;
    }

    private static double roundTo6Decimals(double value) {
        // Locale.US keeps '.' as the decimal separator so Double.valueOf can parse the text; for
        // example, 39.9087654 becomes "39.908765".
        String ret = String.format(Locale.US, "%.6f", value);
        return Double.valueOf(ret);
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     */
    private static boolean isOutOfChina(double lat, double lng) {
        // Example: (39.9, 116.4) lies inside the box and gets offset; (51.5, -0.1) has lng below
        // 72.004 and passes through.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
