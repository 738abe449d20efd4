/*
 * Replies with the web view's current path, built from its UrlBuilder on the handler's thread.
 * When the web view has no UrlBuilder, no reply is sent at all, yet the call still returns true.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.widget.jsbridge.MWebView;

public class PathHandler extends BaseJsHandler {


    public PathHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, final String callbackId) {
        handler.post(new Runnable() {
            public void run() {
                UrlBuilder urlBuilder = webView.getPath();
                if (urlBuilder != null) {
                    String path = urlBuilder.build();
                    respondWithData(callbackId, path);
                }
            }
        });
        return true;
    }
}
