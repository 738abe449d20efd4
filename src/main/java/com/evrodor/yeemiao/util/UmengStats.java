/*
 * A switch in front of MobclickAgent.onEvent. When Constants.UMENG_STATISTICS is false the method
 * does nothing, so no event id is sent.
 */
package com.evrodor.yeemiao.util;

import android.content.Context;

import com.evrodor.yeemiao.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * Counts a screen event in Umeng's statistics when statistics are on (Constants.UMENG_STATISTICS).
 */
public class UmengStats {

    public static void onEvent(Context context, String eventId) {
        if (Constants.UMENG_STATISTICS) {
            MobclickAgent.onEvent(context, eventId);
        }
    }
}
