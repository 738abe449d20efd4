/*
 * Handles a tap on a push notification. It reads a JSON payload from the launch intent, hands the
 * content and extras to JpushProcessor, reports the open to JPush, and then closes once a minimum
 * display time has passed. The timer works in three steps: startDelayedFinish stamps a start time
 * and posts DelayedFinishTask, recordPause stores the time used so far and cancels the task, and
 * the resume paths either repost the task for the remaining time or exit at once. Focus changes,
 * onResume and onPause drive these steps.
 */
package com.evrodor.module.message.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.message.receiver.JpushProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送通知的点击，短暂停留后退出
 */
public class OpenPushActivity extends BaseActivity {

    // 最短停留时间
    private static final int MIN_DISPLAY_MILLIS = 2500;

    /**
     * Keys read from the notification JSON; TITLE_KEY is read, but the title is not passed on.
     */
    private static final String MSG_ID_KEY = "msg_id";
    private static final String ROM_TYPE_KEY = "rom_type";
    private static final String TITLE_KEY = "n_title";
    private static final String CONTENT_KEY = "n_content";
    private static final String EXTRAS_KEY = "n_extras";
    /**
     * Set by each startDelayedFinish, so later pauses are measured from the most recent start.
     */
    private long pauseStartTime;
    /**
     * Milliseconds between the last start and the last recordPause; the resume paths subtract it
     * from MIN_DISPLAY_MILLIS to get the remaining time.
     */
    private long pausedElapsed;

    private DelayedFinishTask delayedFinishTask = new DelayedFinishTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer is armed before parsing; empty or malformed payloads call handleExit directly
        // instead of waiting.
        startDelayedFinish(MIN_DISPLAY_MILLIS);
        handleLaunchIntent();
    }

    /**
     * 处理由外部Schema拉起的Intent
     */
    private void handleLaunchIntent() {
        String messageFullText = null;
        // The intent's data URI string is preferred, and the "JMessageExtra" extra is used only
        // when that string is empty; with neither present the screen exits.
        if (getIntent().getData() != null) {
            messageFullText = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(messageFullText) && getIntent().getExtras() != null) {
            messageFullText = getIntent().getExtras().getString("JMessageExtra");
        }
        if (TextUtils.isEmpty(messageFullText)) {
            handleExit();
            return;
        }
        try {
            // The opt* getters yield "" or 0 for absent keys, so only text that is not a JSON
            // object reaches the catch. The ROM type is narrowed to a byte for the report call.
            JSONObject jsonObject = new JSONObject(messageFullText);
            String msgId = jsonObject.optString(MSG_ID_KEY);
            byte romType = (byte) jsonObject.optInt(ROM_TYPE_KEY);
            String title = jsonObject.optString(TITLE_KEY);
            String content = jsonObject.optString(CONTENT_KEY);
            String extras = jsonObject.optString(EXTRAS_KEY);
            JpushProcessor.getInstance().onNotificationOpened(this, content, extras);
            JPushInterface.reportNotificationOpened(this, msgId, romType);
            // Stops the timer right after handling; it is re-armed with the remaining time when
            // focus returns or onResume runs.
            recordPause();
        } catch (JSONException e) {
            Log.w("JpushMessage", "JpushMessage  OpenPushActivity parse notification error");
            handleExit();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resumeDelayedFinish();
        } else {
            recordPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app service reports not-foreground, the remaining wait is re-armed through
        // dismissLoading; when it reports foreground, the screen exits immediately.
        if (!getAppService().isForeground()) {
            dismissLoading();
        } else {
            handleExit();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        recordPause();
    }

    /**
     * The earlier posting is removed and cancelled is cleared before reposting, so at most one
     * pending task is active.
     */
    private void startDelayedFinish(int delay) {
        pauseStartTime = System.currentTimeMillis();
        delayedFinishTask.cancelled = false;
        removeRunnable(delayedFinishTask);
        postRunnableDelayed(delayedFinishTask, delay);
    }

    private void recordPause() {
        pausedElapsed = System.currentTimeMillis() - pauseStartTime;
        delayedFinishTask.cancelled = true;
        removeRunnable(delayedFinishTask);
    }

    private void resumeDelayedFinish() {
        // Example: started at 0, paused at 1000, so pausedElapsed is 1000 and the task is reposted
        // with 1500 ms. A pause 1000 ms into that new run again gives 1000, because pauseStartTime
        // was reset. With 2500 or more already elapsed, the screen exits at once.
        if (pausedElapsed < MIN_DISPLAY_MILLIS) {
            removeRunnable(delayedFinishTask);
            delayedFinishTask.cancelled = false;
            startDelayedFinish((int) (MIN_DISPLAY_MILLIS - pausedElapsed));
        } else {
            handleExit();
        }
    }

    /**
     * Same remaining-time logic as resumeDelayedFinish, reached from onResume.
     */
    private void dismissLoading() {
        if (pausedElapsed < MIN_DISPLAY_MILLIS) {
            removeRunnable(delayedFinishTask);
            delayedFinishTask.cancelled = false;
            startDelayedFinish((int) (MIN_DISPLAY_MILLIS - pausedElapsed));
        } else {
            handleExit();
        }
    }

    /**
     * Maps the ROM type to a channel label: 0 "jpush", 1 "xiaomi", 2 "huawei", 3 "meizu", 4
     * "oppo", 8 "fcm", and any other value falls back to "jpush".
     */
    private String getRomName(byte romType) {
        String romName;
        switch (romType) {
            case 0:
                romName = "jpush";
                break;
            case 8:
                romName = "fcm";
                break;
            case 2:
                romName = "huawei";
                break;
            case 3:
                romName = "meizu";
                break;
            case 4:
                romName = "oppo";
                break;
            case 1:
                romName = "xiaomi";
                break;
            default:
                romName = "jpush";
                break;
        }
        return romName;
    }

    /**
     * One shared instance is reused for every posting; the cancelled flag makes a run that was
     * already dispatched before removal do nothing.
     */
    private class DelayedFinishTask implements Runnable {

        boolean cancelled;

        @Override
        public void run() {
            if (!cancelled) {
                removeRunnable(delayedFinishTask);
                handleExit();
            }
        }
    }

}
