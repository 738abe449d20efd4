// Stand-in for Baidu Mobile Statistics' com.baidu.mobstat.StatService (not served by any registry):
// keeps a local log of the page/resume events the app reports; nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        events.add("resume:" + name(context));
    }

    public static void onPause(Context context) {
        events.add("pause:" + name(context));
    }

    public static void onPageStart(Context context, String page) {
        events.add("pageStart:" + page);
    }

    public static void onPageEnd(Context context, String page) {
        events.add("pageEnd:" + page);
    }

    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
