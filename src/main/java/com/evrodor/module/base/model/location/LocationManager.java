/*
 * Gets the device position from the Baidu LocationClient and maps the reported province, city and
 * district names onto DBArea rows, keeping the area and coordinates for ten minutes. requestArea
 * queues callbacks and starts the client when permission and network allow. A five-second timeout
 * forces failure. Either outcome stops the client and, on the main looper, calls each queued
 * callback once and removes it. getCurrentArea and getDistance read the kept state without
 * waiting, and getLocationInfo hands out copies.
 */
package com.evrodor.module.base.model.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBAreaDao;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.greendao.DaoException;

/**
 * 定位管理
 */
public class LocationManager {
    private static LocationManager instance;

    /**
     * Created in startLocation and set to null by stopLocationClient, so each round of locating
     * uses a new client.
     */
    private LocationClient locationClient;
    private LocationClientOption clientOption;
    private LocationReceiver listener;

    /**
     * Bound to the main looper, so the timeout and the queued-callback notifications run on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept after expiry, so getCurrentArea can still return an old area while a new round of
     * locating runs.
     */
    private DBArea currentArea;
    private LocationInfo locationInfo;

    private LocationManager() {}

    /**
     * Valid means an area was matched and less than ten minutes have passed since lastLocatedTime
     * was last stamped.
     */
    public boolean isAreaValid() {
        return currentArea != null && !isLocationExpired();
    }

    public LocationInfo getLocationInfo() {
        if (locationInfo != null) {
            return locationInfo.copy();
        }
        return null;
    }

    /**
     * Stamped only when an area is matched. At its initial 0 it makes isLocationExpired true, so
     * nothing counts as located before the first match.
     */
    private long lastLocatedTime;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Does not wait. A missing or expired area triggers startLocation, and the current value,
     * possibly null or old, is returned at once.
     */
    public DBArea getCurrentArea() {
        if (!isAreaValid()) {
            startLocation();
        }
        return currentArea;
    }

    /**
     * Callbacks waiting for the running attempt. Copy-on-write lets the notify tasks remove
     * entries while iterating, since each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<LocationCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * A fresh area answers the caller at once on its own thread, and notifyLocated also flushes
     * any other waiting callbacks. Otherwise the callback is queued once, and missing permission
     * or network fails every queued callback right away.
     */
    public void requestArea(LocationCallback callback) {
        if (currentArea != null && callback != null && !isLocationExpired()) {
            //已经定位了
            callback.onLocationSuccess(currentArea, locationInfo);
            notifyLocated();
            return;
        }
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (AppUtils.hasLocationPermission(YeemiaoApp.getInstance())) {
            //没有定位，先开始定位
            if (NetworkUtils.isNetworkConnected()) {
                //开始定位
                startLocation();
            } else {
                notifyLocationFailed();
            }
        } else {
            notifyLocationFailed();
        }

    }

    public void removeCallback(LocationCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    private boolean isLocationExpired() {
        // Example: a match at time T stays fresh up to T plus 600000 ms and is expired one
        // millisecond later.
        return System.currentTimeMillis() - lastLocatedTime > 600000L;//10分钟
    }

    /**
     * Returns early while the client runs, so repeated requests share one attempt and post no
     * extra timeout.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new LocationClient(YeemiaoApp.getInstance());

            clientOption = new LocationClientOption();
            clientOption.setIsNeedAddress(true);
            locationClient.setLocOption(clientOption);
        }
        if (locationClient.isStarted()) {
            return;
        }

        if (listener == null) {
            listener = new LocationReceiver();
        }

        // While running, the client asks for a result every 1000 ms, so a report without province
        // or city is followed by another until the timeout fires.
        clientOption.setScanSpan(1000);
        locationClient.setLocOption(clientOption);

        locationClient.registerLocationListener(listener);
        locationClient.start();
        // 5秒内没有定位结果则按定位失败处理
        handler.postDelayed(timeoutTask, 5000);
    }


    /**
     * Fires five seconds after startLocation unless notifyLocated or notifyLocationFailed removed
     * it first.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyLocationFailed();
        }
    };

    private class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                locationInfo = new LocationInfo();
                locationInfo.province = location.getProvince();
                locationInfo.city = location.getCity();
                locationInfo.district = location.getDistrict();
                String district = location.getDistrict();
                String street = location.getStreet();
                String streetNumber = location.getStreetNumber();
                locationInfo.address = district + street + streetNumber;
                locationInfo.latitude = location.getLatitude();
                locationInfo.longitude = location.getLongitude();
                // The coordinates are sent as an analytics event for every non-null report, before
                // any area match is tried.
                EventBuilder builder = EventBuilder.create("location_report");
                builder.withLatitude(locationInfo.latitude);
                builder.withLongitude(locationInfo.longitude);
                builder.send();
                String cityName = location.getCity();
                String provName = location.getProvince();
                String distName = location.getDistrict();

                // Reports lacking province or city skip the lookup, unregistering and
                // notification, leaving the client and the timeout running.
                if (!TextUtils.isEmpty(provName) && !TextUtils.isEmpty(cityName)) {
                    DBAreaDao dbAreaDao = DBFactory.sharedSessions().getDBAreaDao();
                    try {
                        // Names are matched top down: province by name at grade 1, then city under
                        // that province, then district under that city. greenDAO's unique() throws
                        // DaoException when more than one row matches, and that is caught below.
                        DBArea provArea = dbAreaDao.queryBuilder().where(DBAreaDao.Properties.Name.eq((Object) provName), DBAreaDao.Properties.Grade.eq(Integer.valueOf(1))).unique();
                        if (provArea != null) {
                            DBArea cityArea = dbAreaDao.queryBuilder().where(DBAreaDao.Properties.Name.eq((Object) cityName), DBAreaDao.Properties.ParentId.eq(provArea.getId())).unique();
                            if (cityArea != null) {
                                DBArea distArea = dbAreaDao.queryBuilder().where(DBAreaDao.Properties.Name.eq((Object) distName), DBAreaDao.Properties.ParentId.eq(cityArea.getId())).unique();
                                // An unknown district falls back to the first child row of the
                                // matched city, so a known city still yields an area.
                                if (distArea == null) {
                                    List<DBArea> distances = dbAreaDao.queryBuilder().where(DBAreaDao.Properties.ParentId.eq(cityArea.getId())).list();
                                    if (distances != null && distances.size() > 0) {
                                        currentArea = distances.get(0);
                                        lastLocatedTime = System.currentTimeMillis();
                                    }
                                } else {
                                    currentArea = distArea;
                                    lastLocatedTime = System.currentTimeMillis();
                                }
                            }

                        }

                    } catch (DaoException e) {
                        e.printStackTrace();

                    }
                    // The listener is removed after any lookup that had province and city, whether
                    // or not a match was found.
                    if (locationClient != null) {
                        locationClient.unRegisterLocationListener(this);
                    }
                    if (currentArea != null) {
                        notifyLocated();
                    } else {
                        notifyLocationFailed();
                    }
                }
            }
        }
    }

    private Runnable notifySuccessTask = new Runnable() {
        @Override
        public void run() {

            // Each callback is called once and then removed, so a caller must call requestArea
            // again for another result.
            for (LocationCallback callback : callbacks) {
                callback.onLocationSuccess(currentArea, locationInfo);
                callbacks.remove(callback);
            }
        }
    };

    private void notifyLocated() {
        stopLocationClient();
        handler.removeCallbacks(timeoutTask);
        handler.post(notifySuccessTask);
    }

    /**
     * The client is discarded after stop, so the next startLocation builds a new client and
     * option.
     */
    private void stopLocationClient() {
        if (clientOption != null) {
            clientOption.setScanSpan(100);
        }
        if (locationClient != null) {
            locationClient.setLocOption(clientOption);
            locationClient.stop();
            locationClient = null;
        }
    }

    private Runnable notifyFailureTask = new Runnable() {
        @Override
        public void run() {

            for (LocationCallback callback : callbacks) {
                callback.onLocationFailed();
                callbacks.remove(callback);
            }
        }
    };

    private void notifyLocationFailed() {
        stopLocationClient();
        handler.removeCallbacks(timeoutTask);
        handler.post(notifyFailureTask);

    }

    /**
     * Metres from the last located position to the given coordinates, or -1 when there is no
     * located position or the coordinates don't parse.
     */
    public static double getDistance(String lat, String lng) {
        LocationInfo here = getInstance().getLocationInfo();
        if (here == null || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return -1;
        }
        // A non-numeric string makes parseDouble throw NumberFormatException, a subclass of
        // IllegalArgumentException, so it lands in the catch below.
        try {
            float[] results = new float[1];
            Location.distanceBetween(here.latitude, here.longitude, Double.parseDouble(lat), Double.parseDouble(lng), results);
            return results[0];
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public interface LocationCallback {
        /**
         * 定位失败
         */
        void onLocationFailed();

        /**
         * 定位成功
         *
         * @param area
         */
        void onLocationSuccess(DBArea area, LocationInfo info);
    }

    public static class LocationInfo implements Serializable {
        public double latitude;//纬度
        public double longitude;//经度
        public String address;//地址
        public String province;//省
        public String city;//市
        public String district;//区


        /**
         * Returns copy() instead of calling super.clone, so no Cloneable check takes place.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();

        }

        /**
         * Field-by-field copy. getLocationInfo returns these, so callers cannot change the fields
         * of the kept instance.
         */
        public LocationInfo copy() {
            LocationInfo info = new LocationInfo();
            info.province = province;
            info.city = city;
            info.district = district;
            info.address = address;
            info.latitude = latitude;
            info.longitude = longitude;
            return info;
        }
    }
}
