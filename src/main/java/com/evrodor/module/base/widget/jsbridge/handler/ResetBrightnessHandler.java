/*
 * On every request, posts a task that passes -1 to the host BaseActivity's setScreenBrightness. It
 * ignores params, never answers the callback, and requires the WebView to be hosted in a
 * BaseActivity.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
import android.os.Handler;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;

public class ResetBrightnessHandler extends BaseJsHandler {

    public ResetBrightnessHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) webView.getContext()).setScreenBrightness((Activity) webView.getContext(), -1);
            }
        });

        return true;
    }
}
