/*
 * Decides when to prompt the user to enable notifications and records their answers in the
 * APP_SETTING preferences, keyed by user id. shouldPromptNotice reads the refusal count and the
 * last prompt time that recordNoticeRefusal and recordNoticePromptTime write. Callers therefore
 * record after showing or declining the prompt, or it will keep firing.
 */
package com.evrodor.module.base.model.config;

import androidx.core.app.NotificationManagerCompat;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;

import java.util.Calendar;
import java.util.Locale;

public class AppSettings {

    private static AppSettings instance;

    private AppSettings() {
    }

    public synchronized static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private static String SETTINGS_NAME = "APP_SETTING";

    /**
     * Returns true only when notifications are disabled, fewer than two refusals are recorded, and
     * either no prompt time is stored or the current month comes after the last one; any exception
     * yields false.
     */
    public boolean shouldPromptNotice() {
        try {
            if ((!NotificationManagerCompat.from(YeemiaoApp.getInstance()).areNotificationsEnabled())) {
                String key = String.format(Locale.CHINESE, "notice_open_prompt_last_time_%d", AccountManager.getInstance().getUser().getUserId());
                String refusalKey = String.format(Locale.CHINESE, "notice_open_prompt_refusal_count_%d", AccountManager.getInstance().getUser().getUserId());
                PrefixedPreferences appSettings = PrefixedPreferences.of(SETTINGS_NAME);
                long refusalCount = appSettings.getInt(refusalKey, 0);
                // The refusal count only grows, so after the second recorded refusal this user is
                // never prompted again.
                if (refusalCount < 2L) {
                    //若拒绝次数小于2次，则按照每月一次的频率提示
                    long lastTime = appSettings.getLong(key, -1);
                    if (lastTime <= 0) {
                        return true;
                    }
                    Calendar calendar = Calendar.getInstance();
                    int currYear = calendar.get(Calendar.YEAR);
                    int currMonth = calendar.get(Calendar.MONTH);
                    calendar.setTimeInMillis(lastTime);
                    int lastYear = calendar.get(Calendar.YEAR);
                    int lastMonth = calendar.get(Calendar.MONTH);
                    // Worked case: a last prompt in month index 2 and now index 4 of the same year
                    // gives true, while the same month and year gives false.
                    if (currYear > lastYear || currMonth > lastMonth) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void recordNoticeRefusal() {
        PrefixedPreferences appSettings = PrefixedPreferences.of(SETTINGS_NAME);
        String refusalKey = String.format(Locale.CHINESE, "notice_open_prompt_refusal_count_%d", AccountManager.getInstance().getUser().getUserId());
        int refusalCount = appSettings.getInt(refusalKey, 0);
        // Starting from 0, two calls reach the limit checked in shouldPromptNotice.
        appSettings.putInt(refusalKey, refusalCount + 1);
    }

    public void recordNoticePromptTime() {
        PrefixedPreferences appSettings = PrefixedPreferences.of(SETTINGS_NAME);
        String key = String.format(Locale.CHINESE, "notice_open_prompt_last_time_%d", AccountManager.getInstance().getUser().getUserId());
        appSettings.putLong(key, System.currentTimeMillis());
    }
}
