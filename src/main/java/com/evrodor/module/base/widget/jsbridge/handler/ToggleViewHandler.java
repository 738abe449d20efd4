/*
 * Lets the page pass a show flag to the host activity through BooleanCallback, then calls the
 * named JS callback with no arguments. It acts only when the WebView's context implements
 * BooleanCallback; otherwise it returns true and does nothing.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.content.Context;
import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.BooleanCallback;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 动态显示界面
 * {@link BooleanCallback} 用户控制参数
 */
public class ToggleViewHandler extends BaseJsHandler {

    public ToggleViewHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, final String callbackName) {
        final Context context = webView.getContext();
        if (context instanceof BooleanCallback) {
            final BooleanCallback callback = (BooleanCallback) context;
            if (params == null) {
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(params);
                // show defaults to false when the key is missing, so an empty object passes false.
                final boolean show = jsonObject.optBoolean("show", false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(show);
                        // The JS callback is called only after the host has received the flag.
                        webView.callJs(callbackName, new Object[0]);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON returns false and sends nothing back to JS.
                return false;
            }

        }
        return true;
    }
}
