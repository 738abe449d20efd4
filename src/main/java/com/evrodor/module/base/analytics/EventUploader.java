/*
 * Background thread with its own Looper that moves analytics events from memory to SQLite and from
 * SQLite to the server. enqueue adds an event map to a concurrent queue and schedules a flush
 * after 100 ms and an upload after the configured interval, at least 500 ms; both run on this
 * thread through UploadHandler. A flush writes the queued maps to EventDatabase as JSON. An upload
 * reads up to 20 rows, adds user, device and app fields to each and posts them as one JSON array.
 * The uploading flag keeps one request in flight at a time, and a successful reply deletes the
 * sent rows and starts the next batch while rows remain.
 */
package com.evrodor.module.base.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.module.base.AppManager;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.config.ConfigApi;
import com.evrodor.module.base.model.config.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class EventUploader extends Thread {

    private static final int MSG_FLUSH = 1;
    private static final int MSG_UPLOAD = 2;

    private final long intervalMillis;

    private final EventDatabase eventDatabase;

    private final ConcurrentLinkedQueue<Map<String, Object>> pendingEvents = new ConcurrentLinkedQueue<>();

    private final String deviceModel;

    private final String deviceId;

    private final String versionName;

    private final String channel;

    private final int screenWidth;

    private final int screenHeight;

    private final boolean realtimeUpload;

    /**
     * Size of the batch in flight; the success callback deletes exactly this many rows.
     */
    private int uploadedCount;

    /**
     * True while a batch request is in flight, so only one batch is sent at a time.
     */
    private final AtomicBoolean uploading = new AtomicBoolean(false);

    private Handler handler;

    /**
     * Released in run once the handler exists, and getHandler blocks until then. start must
     * therefore run before the first enqueue or scheduleRealtimeUpload, as Analytics does.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    EventUploader(boolean realtimeUpload, long intervalSeconds) {
        this.realtimeUpload = realtimeUpload;
        // Seconds to milliseconds, so the default 30 becomes 30,000 ms.
        this.intervalMillis = intervalSeconds * 1000;
        AppManager appManager = YeemiaoApp.getInstance().getAppComponent();
        deviceId = DeviceInfo.getDeviceId();
        deviceModel = appManager.getDeviceModel();
        versionName = appManager.getVersionName();
        channel = AppConfig.getInstance().getChannel();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) YeemiaoApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // If the window service is missing, dm keeps its default sizes of 0.
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        eventDatabase = new EventDatabase(YeemiaoApp.getInstance());
    }

    @Override
    public void run() {
        // The Looper must be prepared before the Handler is made, so the handler binds to this
        // thread's queue and every flush and upload runs here.
        Looper.prepare();
        this.handler = new UploadHandler();
        handlerReady.countDown();
        Looper.loop();
    }

    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException ignored) {
        }
        // If the wait is interrupted, the handler is returned as it stands, possibly still null.
        return handler;
    }

    public void scheduleRealtimeUpload() {
        // Only when upload is enabled, sends a first upload 50 ms after start so stored rows go
        // out without waiting for a new event. With it off, uploads still follow each enqueue.
        if (realtimeUpload) {
            try {
                if (!getHandler().hasMessages(MSG_UPLOAD)) {
                    getHandler().sendEmptyMessageDelayed(MSG_UPLOAD, 50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void enqueue(Map<String, Object> event) {
        try {
            pendingEvents.add(event);
            // hasMessages keeps one pending message of each kind, so a burst of events shares one
            // flush and one upload. With the default interval the upload waits 30,000 ms; an
            // interval of 0 is raised to 500 ms, which still comes after the 100 ms flush.
            if (!getHandler().hasMessages(MSG_FLUSH)) {
                getHandler().sendEmptyMessageDelayed(MSG_FLUSH, 100);
            }

            if (!getHandler().hasMessages(MSG_UPLOAD)) {
                getHandler().sendEmptyMessageDelayed(MSG_UPLOAD, Math.max(intervalMillis, 500));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drainQueue() {
        if (pendingEvents.size() > 0) {
            List<String> jsonLines = new ArrayList<>();
            // Maps that fail to serialize are skipped, and they are still cleared below.
            for (Map<String, Object> event : pendingEvents) {
                try {
                    jsonLines.add(GsonUtils.toJson2(event));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            pendingEvents.clear();
            eventDatabase.saveEvents(jsonLines);
        }
    }

    private void uploadBatch() {
        // compareAndSet claims the single upload slot. A second trigger while a request is in
        // flight returns at once, and its rows wait for a later trigger or the success chain.
        if (!uploading.compareAndSet(false, true)) {
            return;
        }
        List<String> jsonLines = eventDatabase.loadEvents(20);
        // The flag must be released on every exit path, or no later upload could start.
        if (jsonLines.isEmpty()) {
            uploading.set(false);
            return;
        }

        try {
            String networkState = NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType(YeemiaoApp.getInstance()));
            JsonArray logLines = new JsonArray();
            for (int i = 0; i < jsonLines.size(); i++) {
                JsonObject logLine = GsonUtils.fromJsonClass(jsonLines.get(i), JsonObject.class);
                // Logged-in lines carry "_ui" with the user id, and the others carry "_oi" with
                // the device id; "_dc" holds the device id in both cases.
                if (AccountManager.getInstance().getUser().isTokenExist()) {
                    logLine.addProperty(EventKeys.USER_ID, String.valueOf(AccountManager.getInstance().getUser().getUserId()));
                } else {
                    logLine.addProperty(EventKeys.OPEN_ID, deviceId);
                }
                logLine.addProperty(EventKeys.LOG_TYPE, "track");
                logLine.addProperty(EventKeys.APP_VERSION, versionName);
                logLine.addProperty(EventKeys.PLATFORM, "android");
                logLine.addProperty(EventKeys.DEVICE_ID, deviceId);
                logLine.addProperty(EventKeys.SYSTEM_VERSION, networkState);
                logLine.addProperty(EventKeys.SCREEN_WIDTH, screenWidth);
                logLine.addProperty(EventKeys.SCREEN_HEIGHT, screenHeight);
                logLine.addProperty(EventKeys.CHANNEL, channel);
                logLine.addProperty(EventKeys.MODEL, deviceModel);
                // An event's own childId is kept; only lines without one get the current child's
                // id.
                if (!logLine.has(EventKeys.CHILD_ID)) {
                    logLine.addProperty(EventKeys.CHILD_ID, AccountManager.getInstance().getUser()
                            .getCurrentChildId());
                }
                logLines.add(logLine);
            }
            uploadedCount = jsonLines.size();
            ConfigApi.addStatEvent(logLines.toString(), uploadCallback);
        } catch (Exception e) {
            uploading.set(false);
            eventDatabase.deleteEvents(20);
        }

    }

    private TypedApiCallback<Void> uploadCallback = new TypedApiCallback<Void>() {

        @Override
        public void onError(ApiException e) {
            // On error the rows stay in the database and go out with a later upload.
            uploading.set(false);
        }

        // Deletes uploadedCount rows, for example 20 after a full batch, then chains straight into
        // the next batch while rows remain. A failed delete stops the chain until the next
        // trigger.
        @Override
        public void onSuccess(ApiResponse<Void> response) {
            // 删除已上传的一批，仍有剩余则继续上传
            boolean deleted = eventDatabase.deleteEvents(uploadedCount);
            uploading.set(false);
            if (deleted && eventDatabase.countEvents() > 0) {
                uploadBatch();
            }
        }
    };

    private class UploadHandler extends Handler {

        UploadHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_FLUSH moves queued events into the database; any other message, in practice
            // MSG_UPLOAD, starts a batch.
            if (msg.what == MSG_FLUSH) {
                drainQueue();
            } else {
                uploadBatch();
            }
        }
    }
}
