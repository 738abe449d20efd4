/*
 * Fallback for unknown bridge methods. It replies with code 404 when a callback id exists and
 * always returns true, so the call counts as handled.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;

public class NotFoundHandler extends BaseJsHandler {


    public NotFoundHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        if (callbackId != null) {
            respondWithCode(callbackId, 404, "not found method");
        }
        return true;
    }
}
