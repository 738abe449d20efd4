/*
 * Process-wide entry point for analytics events. The static methods build an event map and hand it
 * to a lazily created singleton, which passes it to an EventUploader thread for batching, storage
 * and upload. On creation the singleton reads its upload switch, interval and last config time
 * from the "u.a.c" preferences. It may then request fresh settings from the server, and it starts
 * the uploader with the values it read from preferences. Settings saved by the server callback
 * update the fields and preferences but not the uploader that is already running.
 */
package com.evrodor.module.base.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultStatConfiguration;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.ConfigApi;

import java.util.Map;

/**
 * 上传日志
 */
public class Analytics {
    private static Analytics instance;
    private boolean uploadEnabled = true;
    private int uploadInterval = 30;
    private long lastUpdateTime;
    private EventUploader uploader;

    private Analytics() {
        try {
            loadConfig();
            // fetchConfig replies asynchronously, so the uploader below is built from the
            // preference values, not from the server reply.
            fetchConfig();
            uploader = new EventUploader(uploadEnabled, uploadInterval);
            uploader.start();
            uploader.scheduleRealtimeUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so that concurrent first events build only one instance and start only one
     * uploader thread.
     */
    private static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }

        return instance;
    }

    private void loadConfig() {
        SharedPreferences preferences = YeemiaoApp.getInstance()
                .getSharedPreferences("u.a.c", Context.MODE_PRIVATE);
        uploadEnabled = preferences.getBoolean("lu", true);
        uploadInterval = preferences.getInt("ib", 30);
        // Defaults to -1 when nothing has been saved, so fetchConfig's age check passes and
        // settings are requested.
        lastUpdateTime = preferences.getLong("ut", -1);
    }

    private void saveConfig(boolean enabled, int interval) {
        uploadEnabled = enabled;
        uploadInterval = interval;
        lastUpdateTime = System.currentTimeMillis();
        YeemiaoApp.getInstance()
                .getSharedPreferences("u.a.c", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("lu", uploadEnabled)
                .putInt("ib", uploadInterval)
                .putLong("ut", lastUpdateTime)
                .apply();
    }

    private void fetchConfig() {
        // 7 * 24 * 60 * 1000 is 10,080,000 ms, about 2.8 hours; settings younger than that are
        // kept. With lastUpdateTime at -1 the difference is always larger, so a first run always
        // fetches.
        if (System.currentTimeMillis() - lastUpdateTime < 7 * 24 * 60 * 1000) {
            return;
        }

        ConfigApi.loadStatConfiguration(AccountManager.getInstance().getUser()
                .getAllChildrenRegionIdList(), new TypedApiCallback<ResultStatConfiguration>() {
            @Override
            public void onSuccess(ApiResponse<ResultStatConfiguration> response) {
                if (response.getData() != null) {
                    saveConfig(response.getData().launchUpload,
                            response.getData().intervalBusiness);
                }
            }

            // Failures are ignored and lastUpdateTime keeps its old value, so a later process
            // start fetches again.
            @Override
            public void onError(ApiException e) {

            }
        });
    }

    public static void onEvent(String eventKey) {
        EventBuilder eventBuilder = EventBuilder.create(eventKey);
        onEvent(eventBuilder);
    }

    public static void trackEventWithValue(String eventKey, Object v) {
        // A duration of -1 is dropped by withDuration, which keeps only positive values.
        trackEventWithDuration(eventKey, v, null, -1);
    }

    public static void trackEventWithTwoValues(String eventKey, Object v, Object v2) {
        trackEventWithDuration(eventKey, v, v2, -1);
    }

    public static void trackEventWithDuration(String eventKey, Object v, Object v2, long dur) {
        EventBuilder eventBuilder = EventBuilder.create(eventKey);
        eventBuilder.withId(v);
        eventBuilder.withType(v2);
        eventBuilder.withDuration(dur);
        onEvent(eventBuilder);
    }

    public static void onEvent(EventBuilder eventBuilder) {
        // getParams returns null only for an empty map, and enqueueEvent drops null, but a builder
        // always holds the name and time keys from its constructor.
        getInstance().enqueueEvent(eventBuilder.getParams());
    }

    public static void onEventJson(String event) {
        // The JSON must parse to an object with an "_ei" key, and its "_et" is overwritten with
        // the current time. Bad JSON or a missing name drops the event without any report.
        try {
            Map<String, Object> map = GsonUtils
                    .fromJsonType(event, new TypeToken<Map<String, Object>>() {
                    }.getType());
            if (map.containsKey(EventKeys.EVENT_NAME)) {
                map.put(EventKeys.EVENT_TIME, System.currentTimeMillis());
                getInstance().enqueueEvent(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enqueueEvent(Map<String, Object> event) {
        if (event != null) {
            uploader.enqueue(event);
        }
    }
}
