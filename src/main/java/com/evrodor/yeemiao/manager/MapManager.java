/*
 * Wraps the Baidu location client to find the device's current area in the local area database and
 * pass it to waiting listeners. requestLocation answers from the cache when it is under 10 minutes
 * old; otherwise it queues the listener and starts a fix. The location callback stores the
 * coordinates and names, stops the client, resolves province, then city, then district through
 * DBAreaDao, and dispatches success or error to all queued listeners on the main thread. A timeout
 * posted to the main handler reports an error if the lookup has not finished within 15 seconds.
 * getCurrentLocation returns the cached area at once and starts a refresh when it is missing or
 * stale.
 */
package com.evrodor.yeemiao.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.dao.DBAreaDao;
import com.evrodor.common.util.NetworkUtils;

import de.greenrobot.dao.DaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 百度地图管理类
 */
public class MapManager {
    private LocationClient locationClient;
    private LocationClientOption option;
    /**
     * Used both as the client's own timeout and as the delay of the handler timeout.
     */
    private final int LOCATION_TIME_OUT = 15000;// 定位超时时间

    private DBArea cachedArea;   // 地区
    private LatLng cachedLatLng;    // 经纬度
    private String cachedCity;      // 城市
    private boolean finishGetLocation = false;          // 是否结束定位
    /**
     * Wall-clock time at which cachedArea was last set; isCacheExpired compares against it.
     */
    private long cachedTime;        // 缓存时间
    /**
     * Copy-on-write, so the dispatch loops can remove listeners while iterating over a snapshot.
     */
    private CopyOnWriteArrayList<LocationListener> listeners;

    private static MapManager mDefaultManager;  // 单例类
    /**
     * Bound to the main looper, so the dispatches and the timeout run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private MapManager() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public static MapManager getDefault() {
        if (mDefaultManager == null) {
            mDefaultManager = new MapManager();
        }
        return mDefaultManager;
    }


    public String getCachedRegion() {
        return cachedRegion;
    }



    public String getCachedProvince() {
        return cachedProvince;
    }



    public String getCachedCity() {
        return cachedCity;
    }



    public LatLng getCachedLatLng() {
        return cachedLatLng;
    }
    private String cachedProvince;
    private String cachedRegion;
    /**
     * May return null or a stale area; a refresh started here only updates the cache and notifies
     * listeners already queued.
     */
    public DBArea getCurrentLocation(){
        if(!isLocationCached()){
            startLocation();
        }
        return cachedArea;
    }
    public void requestLocation(LocationListener listener) {
        // On a cache hit this listener is called on the caller's thread; dispatchComplete then
        // flushes any other queued listeners.
        if (cachedArea != null && listener != null) {
            // 检测缓存时间是否过期
            if (!isCacheExpired()) {
                listener.onGetLocation(cachedArea, cachedLatLng);
                dispatchComplete();
                return;
            }
        }

        // A null listener is not added to the list.
        if (listener != null) {
            listeners.add(listener);
        }
        // Offline, every queued listener, including this one, gets onError.
        if (NetworkUtils.isNetworkAvailable()) {
            startLocation();
        } else {
            dispatchError();
        }
    }

    // 缓存是否过期
    private boolean isCacheExpired() {
        // Example: cached at time T, the cache expires at T plus 600001 ms.
        return System.currentTimeMillis() - cachedTime > 10 * 60 * 1000;
    }
    public boolean isLocationCached(){
        return cachedArea != null && !isCacheExpired();
    }

    private void startLocation() {
        // The client and options are created on demand; stopLocation sets the client to null, so
        // the next lookup builds a fresh one.
        if (locationClient == null) {
            locationClient = new LocationClient(YeemiaoApp.getInstance());
            option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setTimeOut(LOCATION_TIME_OUT);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            option.setPriority(1);
            locationClient.setLocOption(option);
        }

        // A started client means a lookup is running, so a new listener only waits in the queue.
        if (!locationClient.isStarted()) {
            option.setScanSpan(1000);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A null fix, or one without province or city, is ignored and the client keeps
                    // scanning every second.
                    if (location != null) {
                        cachedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        cachedCity = location.getCity();
                        cachedProvince = location.getProvince();
                        cachedRegion = location.getDistrict();
                    } else {
                        return;
                    }
                    if(TextUtils.isEmpty(cachedProvince) || TextUtils.isEmpty(cachedCity)){
                        return;
                    }
                    if(locationClient != null) {
                        locationClient.unRegisterLocationListener(this);
                    }
                    stopLocation();
                    // 根据城市查找地区
                    DBAreaDao areaDao = DBFactory.sharedSessions().getDBAreaDao();
                    try {
                        // The province is matched by name, the city by name under that province,
                        // and the district by name under that city; greenDAO's unique() throws
                        // DaoException when more than one row matches.
                        DBArea dbProvince = areaDao.queryBuilder().where(DBAreaDao.Properties.Name.eq(cachedProvince)).unique();
                        if (dbProvince != null) {
                            DBArea dbCity = areaDao.queryBuilder()
                                    .where(DBAreaDao.Properties.Name.eq(cachedCity), DBAreaDao.Properties.ParentId.eq(dbProvince.getId())).unique();
                            if (dbCity != null) {
                                DBArea dbRegion = areaDao.queryBuilder()
                                        .where(DBAreaDao.Properties.Name.eq(cachedRegion), DBAreaDao.Properties.ParentId.eq(dbCity.getId())).unique();
                                // An unmatched district falls back to the city's first child area;
                                // an unmatched province or city leaves cachedArea unchanged.
                                if (dbRegion == null) {
                                    List<DBArea> areas = areaDao.queryBuilder().where(DBAreaDao.Properties.ParentId.eq(dbCity.getId())).list();
                                    if (areas != null && areas.size() > 0) {
                                        cachedArea = areas.get(0);
                                        cachedTime = System.currentTimeMillis();
                                    }
                                } else {
                                    cachedArea = dbRegion;
                                    cachedTime = System.currentTimeMillis();
                                }
                            }
                        }
                        // Marks the lookup finished so the pending timeout does nothing.
                        finishGetLocation = true;

                    } catch (DaoException e) {
                        e.printStackTrace();
                        finishGetLocation = true;
                    }
                    // cachedArea is not cleared on a failed match, so an earlier area, even an
                    // expired one, still counts as success here.
                    if (cachedArea != null) {
                        dispatchComplete();
                    } else {
                        dispatchError();
                    }
                }

            });

            finishGetLocation = false;
            locationClient.start();
            // After 15 seconds without a finished lookup, the client is stopped and queued
            // listeners get onError.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // finishGetLocation is reset to false each time a lookup starts, so this
                    // timeout applies to every lookup.
                    if (!finishGetLocation) {
                        stopLocation();
                        dispatchError();
                    }
                }
            }, LOCATION_TIME_OUT);
        }
    }

    /**
     * Stops the client before notifying, so no further fixes arrive during dispatch.
     */
    private void dispatchComplete() {
        stopLocation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each listener is called once and then removed.
                for (LocationListener lt : listeners) {
                    lt.onGetLocation(cachedArea, cachedLatLng);
                    listeners.remove(lt);
                }
            }
        });
    }

    private void stopLocation() {
        // Relies on option having been created by an earlier startLocation.
        option.setScanSpan(100);
        if (locationClient != null) {
            locationClient.setLocOption(option);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Unlike dispatchComplete, this does not stop the client; the timeout stops it before calling
     * here.
     */
    private void dispatchError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LocationListener lt : listeners) {
                    lt.onError();
                    listeners.remove(lt);
                }
            }
        });
    }

    /**
     * Called on the main thread, except for a cache hit in requestLocation, which calls
     * onGetLocation on the caller's thread.
     */
    public interface LocationListener {
        void onGetLocation(DBArea area, LatLng latLng);

        void onError();
    }
}
