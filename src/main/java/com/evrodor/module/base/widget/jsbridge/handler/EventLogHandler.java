/*
 * Hands the raw JSON string from page script to Analytics.onEventJson on the calling thread,
 * without parsing it here; only null data is rejected, with false.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.widget.jsbridge.MWebView;

public class EventLogHandler extends BaseJsHandler {
    public EventLogHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackId) {
        if (data != null) {
            Analytics.onEventJson(data);
            return true;
        } else {
            return false;
        }
    }
}
