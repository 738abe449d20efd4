/*
 * Collects analytics events as JSON strings in a local EventStore and uploads them in batches of
 * at most 20, driven by a Handler on the main looper. The public static onEvent variants build or
 * check an event and pass it through the lazily created singleton to enqueueEvent. enqueueEvent
 * stores the event and posts one delayed upload message if none is pending. uploadEvents adds
 * user, device, network, screen, location and child fields to each stored event, sets uploading
 * and sends the batch; SendResponseListener clears the flag and, on success, removes the sent
 * count and schedules another upload while events remain. Upload settings come from
 * SharedPreferences and are refreshed from the server once, five seconds after construction,
 * unless the last refresh is too recent.
 */
package com.evrodor.module.base.anlysis;

import com.evrodor.module.base.model.config.ConfigApi;
import com.evrodor.module.base.model.account.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultStatConfiguration;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.config.DeviceInfo;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.AppManager;

import java.util.ArrayList;
import java.util.List;

public class AnalysisManager {

    /**
     * Created on first use by getInstance; every public entry point reaches the instance through
     * it.
     */
    private static AnalysisManager instance;
    private static final int MSG_UPLOAD = 1;
    private static final int MSG_FETCH_CONFIG = 2;

    /**
     * Set by loadConfig and saveConfig; in this class it is read only by the constructor, to
     * decide whether to flush at startup.
     */
    private boolean logUploadEnabled = true;
    /**
     * Delay before a scheduled upload, in seconds; scheduleUpload multiplies it by 1000, so the
     * default 30 gives a 30000 ms delay.
     */
    private int uploadIntervalSeconds = 30; //默认半分钟

    /**
     * Time in ms of the last saved server config; it is -1 when none was saved, which lets
     * fetchStatConfig's elapsed-time check pass.
     */
    private long lastConfigTime;
    /**
     * Built at field initialization, before the constructor body runs, so the constructor can
     * already post messages to it.
     */
    private MessageHandler handler = new MessageHandler();
    private String channel;
    private int screenWidth, screenHeight;

    private AnalysisManager() {
        // loadConfig runs first so that the startup flush and later scheduling use the stored flag
        // and interval rather than the field defaults.
        loadConfig();
        LocationManager.getInstance().requestArea(null);
        channel = AppConfig.getInstance().getChannel();
        //获取屏幕宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) YeemiaoApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // Without a window service the metrics keep their default of 0, so _sw and _sh are sent as
        // 0.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        eventStore = new EventStore(YeemiaoApp.getInstance());
        // Sends whatever the store already holds when it is created, without waiting for a new
        // event; eventStore must be assigned before this call.
        if (logUploadEnabled && eventStore.count() > 0) {
            uploadEvents();
        }
        // This is the only place MSG_FETCH_CONFIG is posted, so each instance requests the server
        // config at most once, 5000 ms after construction.
        handler.sendEmptyMessageDelayed(MSG_FETCH_CONFIG, 5 * 1000);
    }

    /**
     * The first call from any onEvent variant runs the constructor, with its preferences load,
     * area request, startup flush and config timer.
     */
    private static AnalysisManager getInstance() {
        if (instance == null) {
            instance = new AnalysisManager();
        }
        return instance;
    }

    /**
     * Reads the stored flag, interval and last-fetch time; the defaults true, 30 and -1 apply when
     * nothing is stored.
     */
    private void loadConfig() {
        SharedPreferences sp = YeemiaoApp.getInstance().getSharedPreferences("u.a.c", Context.MODE_PRIVATE);
        logUploadEnabled = sp.getBoolean("lu", true);
        uploadIntervalSeconds = sp.getInt("ib", 30);
        lastConfigTime = sp.getLong("ut", -1);
    }

    /**
     * The fields are updated first so that the next scheduleUpload uses the new interval at once,
     * while apply() writes the preferences asynchronously. Setting lastConfigTime to now makes
     * fetchStatConfig skip any call within the next 10080000 ms.
     */
    private void saveConfig(boolean logUpload, int uploadInterval) {
        //首先保存用内存
        this.logUploadEnabled = logUpload;
        this.uploadIntervalSeconds = uploadInterval;
        this.lastConfigTime = System.currentTimeMillis();
        SharedPreferences sp = YeemiaoApp.getInstance().getSharedPreferences("u.a.c", Context.MODE_PRIVATE);
        sp.edit().putBoolean("lu", logUpload).putInt("ib", uploadInterval).putLong("ut", lastConfigTime).apply();
    }

    /**
     * 获取统计的配置
     */
    private void fetchStatConfig() {
        long now = System.currentTimeMillis();
        //距上次拉取配置的时间不足间隔时不再拉取
        if (now - lastConfigTime < 10080000L) {
            return;
        }
        //把用户的孩子的所在地区上传上去
        ArrayList<Number> regions = new ArrayList<>();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        // Collects each distinct non-null region id; children in regions 5, 5 and 7, plus one with
        // no region, give [5, 7].
        for (Child child : children) {
            Long regionId = child.getRegionId();
            if (regionId != null && !regions.contains(regionId)) {
                regions.add(child.getRegionId());
            }
        }
        ConfigApi.loadStatConfiguration(regions, new TypedApiCallback<ResultStatConfiguration>() {
            // A failed request leaves the loaded config in place, and because nothing posts
            // MSG_FETCH_CONFIG again, this class does not retry it.
            @Override
            public void onError(ApiException error) {
            }

            @Override
            public void onSuccess(ApiResponse<ResultStatConfiguration> response) {
                // Null data leaves the config unchanged; otherwise launchUpload becomes the upload
                // flag and intervalBusiness the interval in seconds.
                if (response.getData() != null) {
                    saveConfig(response.getData().launchUpload, response.getData().intervalBusiness);
                }
            }
        });
    }

    /**
     * 记录一个事件
     */
    public static void onEvent(String eventId) {
        onEvent(AnalysisEvent.create(eventId));
    }

    /**
     * 记录一个事件
     *
     * @param id      事件ID
     */
    public static void onEventWithId(String eventId, Object id) {
        // Passing a null type and a duration of -1 means neither type nor _dur is added.
        onEventWithIdTypeAndDuration(eventId, id, null, -1);
    }

    /**
     * 记录一个事件
     *
     * @param id      事件ID
     * @param type    事件中类型
     */
    public static void onEventWithIdAndType(String eventId, Object id, Object type) {
        onEventWithIdTypeAndDuration(eventId, id, type, -1);
    }

    /**
     * 记录一个事件
     *
     * @param id       事件ID
     * @param type     事件中类型
     * @param duration 耗时
     */
    public static void onEventWithIdTypeAndDuration(String eventId, Object id, Object type, long duration) {
        AnalysisEvent event = AnalysisEvent.create(eventId);
        if (id != null) {
            event.put("id", id);
        }
        if (type != null) {
            event.put("type", type);
        }
        // Only positive durations are recorded, so 0 and the -1 used by the shorter overloads
        // leave out _dur.
        if (duration > 0) {
            event.put("_dur", duration);
        }
        onEvent(event);
    }

    /**
     * 记录一个事件
     */
    public static void onEvent(AnalysisEvent event) {
        // Serializes the event and hands it to the singleton, creating the singleton on first use.
        getInstance().enqueueEvent(event.toJson());
    }

    /**
     * 记录统计事件
     */
    public static void onEventJson(String jsonData) {
        try {
            JsonObject jo = GsonUtils.fromJsonClass(jsonData, JsonObject.class);
            // Only objects that carry _ei are queued, and others are dropped without notice; _et
            // is overwritten with the current time.
            if (jo.has("_ei")) {
                jo.addProperty("_et", System.currentTimeMillis());
                getInstance().enqueueEvent(jo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bound to the main looper, so uploadEvents and fetchStatConfig run on the main thread when
     * they are triggered by messages.
     */
    private class MessageHandler extends Handler {

        private MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD:
                    uploadEvents();
                    break;
                case MSG_FETCH_CONFIG:
                    fetchStatConfig();
                    break;
            }
        }
    }

    private EventStore eventStore;
    /**
     * Set before a batch is sent and cleared by SendResponseListener, so uploadEvents returns
     * early while a batch is in flight.
     */
    private volatile boolean uploading;

    private void enqueueEvent(String jsonData) {
        // A null string from toJson is ignored and no upload is scheduled.
        if (jsonData != null) {
            eventStore.add(jsonData);
            scheduleUpload();
        }
    }

    private void scheduleUpload() {
        // At most one upload message is pending at a time; events that arrive later join the
        // upload already scheduled instead of pushing it back.
        if (!handler.hasMessages(MSG_UPLOAD)) {
            handler.sendEmptyMessageDelayed(MSG_UPLOAD, uploadIntervalSeconds * 1000);
        }
    }

    private void uploadEvents() {
        if (uploading) {
            return;
        }
        int maxSize = 20;
        //日志不能上传太大，一次取最多20条日志上传
        List<String> events = eventStore.fetch(maxSize);
        // An empty store ends here without setting uploading.
        if (events.isEmpty()) {
            return;
        }
        // These values are read once per batch and shared by every event in it.
        AppManager di = YeemiaoApp.getInstance().getAppComponent();
        String networkType = NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType(YeemiaoApp.getInstance()));
        Child currentChild = AccountManager.getInstance().getUser().getCurrentChild();
        Float monthAge = null;
        Long childId = null;
        if (currentChild != null) {
            monthAge = (float) currentChild.getMonthAge();
            childId = currentChild.getId();
        }

        JsonArray jsonArray = new JsonArray();
        for (int k = 0; k < events.size(); k++) {
            JsonObject ei = GsonUtils.fromJsonClass(events.get(k), JsonObject.class);
            // Logged-in users get _ui with their user id, otherwise _oi carries the device id; _dc
            // carries the device id in both cases.
            if (AccountManager.getInstance().getUser().isTokenExist()) {
                //有用户登录了
                ei.addProperty("_ui", String.valueOf(AccountManager.getInstance().getUser().getUserId()));
            } else {
                //匿名
                ei.addProperty("_oi", DeviceInfo.getDeviceId());
            }
            ei.addProperty("_t", "track"); // 固定值

            ei.addProperty("_v", di.getVersionName());
            ei.addProperty("_p", "android");
            ei.addProperty("_dc", DeviceInfo.getDeviceId());

            ei.addProperty("_ct", networkType);
            ei.addProperty("_sw", screenWidth);
            ei.addProperty("_sh", screenHeight);
            // Location is read for each event; when it is null, the four location fields are left
            // out.
            LocationManager.LocationInfo location = LocationManager.getInstance().getLocationInfo();
            if (location != null) {
                ei.addProperty("_prov", location.province);
                ei.addProperty("_c", location.city);
                ei.addProperty("_lat", location.latitude);
                ei.addProperty("_lng", location.longitude);
            }
            ei.addProperty("_cha", channel);// 	渠道

            ei.addProperty("_m", di.getDeviceModel());
            // With no current child, childId and childAge are null, and Gson writes them as JSON
            // null.
            ei.addProperty("childId", childId);
            ei.addProperty("childAge", monthAge);

            jsonArray.add(ei);
        }
        // Set only after a non-empty batch has been built, just before the request goes out.
        uploading = true;
        // The listener keeps the number of events sent, so on success it passes that count to
        // eventStore.remove.
        ConfigApi.addStatEvent(jsonArray.toString(), new SendResponseListener(events.size()));
    }

    private class SendResponseListener extends TypedApiCallback<Void> {

        private int eventCount;

        SendResponseListener(int count) {
            this.eventCount = count;
        }

        @Override
        public void onError(ApiException error) {
            // On failure the events stay stored and nothing is rescheduled here; the next enqueued
            // event schedules an upload.
            uploading = false;
        }

        @Override
        public void onSuccess(ApiResponse<Void> response) {
            // Removes the sent count before clearing uploading; if events remain, another upload
            // is scheduled after the interval.
            eventStore.remove(eventCount);
            uploading = false;
            if (eventStore.count() > 0) {
                scheduleUpload();
            }
        }
    }
}
