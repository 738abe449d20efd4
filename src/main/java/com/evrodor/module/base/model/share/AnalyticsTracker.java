/*
 * Static wrappers that pass page, session and event reports to MobclickAgent. The event methods
 * use the application from CommonApp as their context, so they need no activity.
 */
package com.evrodor.module.base.model.share;

import android.content.Context;

import com.evrodor.common.CommonApp;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Statistics: page, session and event reports, handed to Umeng's MobclickAgent.
 */
public class AnalyticsTracker {

    /**
     * API calls made since start.
     */
    private static final AtomicLong apiCallCount = new AtomicLong();

    public static void trackPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void trackPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void trackResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void trackPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(CommonApp.getInstance(), eventId);
    }

    /**
     * An event with one label, e.g. the id or name of the category opened.
     */
    public static void logEvent(String eventId, String label) {
        MobclickAgent.onEvent(CommonApp.getInstance(), eventId, label);
    }

    /**
     * The tail of a request that failed: reported under its HTTP status code.
     */
    public static void logEvent(int code, String requestTail) {
        // The status code becomes the event id and the request tail its label; for example, code
        // 404 gives event "404" with the tail as label.
        logEvent(String.valueOf(code), requestTail);
    }

    public static void countApiCall() {
        // incrementAndGet keeps the count right when calls come from several threads at once.
        apiCallCount.incrementAndGet();
    }
}
