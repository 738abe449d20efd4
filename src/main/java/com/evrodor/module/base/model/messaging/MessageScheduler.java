package com.evrodor.module.base.model.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrodor.common.CommonApp;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.model.vo.PushInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Local messages (reminders) delivered at a set time: at the time the AlarmManager sends the same
 * broadcast a push's custom message arrives with (action MESSAGE_RECEIVED, the message text and
 * the PushInfo as its extra JSON), so the push receiver shows and handles it like a pushed one.
 * What is scheduled is remembered (request code, message type) so it can be cancelled by type or
 * all together.
 */
public class MessageScheduler {

    private static final String PREFS = "message_scheduler";
    private static final String KEY_NEXT_CODE = "next_request_code";
    private static final String KEY_PREFIX = "scheduled_";

    private static MessageScheduler instance;

    public static synchronized MessageScheduler getInstance() {
        if (instance == null) {
            instance = new MessageScheduler();
        }
        return instance;
    }

    private Context context() {
        return CommonApp.getContext();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private PendingIntent buildIntent(int requestCode, String message, String extra) {
        Context context = context();
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Delivers the message at triggerTime (milliseconds); message is the text to show, the
     * PushInfo's own message when null.
     */
    public synchronized void scheduleMessage(long triggerTime, String message, PushInfo pushInfo) {
        if (pushInfo == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        int requestCode = prefs.getInt(KEY_NEXT_CODE, 1);
        String text = message != null ? message : pushInfo.message;
        String extra = GsonUtils.toJson2(pushInfo);
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, buildIntent(requestCode, text, extra));
        prefs.edit()
                .putInt(KEY_NEXT_CODE, requestCode + 1)
                .putString(KEY_PREFIX + requestCode, pushInfo.messageType + "\n" + (text == null ? "" : text) + "\n" + extra)
                .apply();
    }

    /**
     * Cancels every scheduled message of the given types.
     */
    public synchronized void deleteMessagesByType(Integer[] types) {
        List<Integer> typeList = Arrays.asList(types);
        for (Map.Entry<Integer, String[]> entry : scheduled().entrySet()) {
            if (typeList.contains(Integer.valueOf(entry.getValue()[0]))) {
                cancel(entry.getKey(), entry.getValue());
            }
        }
    }

    public synchronized void deleteAllMessages() {
        for (Map.Entry<Integer, String[]> entry : scheduled().entrySet()) {
            cancel(entry.getKey(), entry.getValue());
        }
    }

    private Map<Integer, String[]> scheduled() {
        Map<Integer, String[]> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_PREFIX) && entry.getValue() instanceof String) {
                result.put(Integer.valueOf(entry.getKey().substring(KEY_PREFIX.length())), ((String) entry.getValue()).split("\n", 3));
            }
        }
        return result;
    }

    private void cancel(int requestCode, String[] value) {
        String text = value.length > 1 && !value[1].isEmpty() ? value[1] : null;
        String extra = value.length > 2 ? value[2] : null;
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildIntent(requestCode, text, extra));
        prefs().edit().remove(KEY_PREFIX + requestCode).apply();
    }
}
