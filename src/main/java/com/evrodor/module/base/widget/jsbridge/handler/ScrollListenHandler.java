/*
 * Lets page script subscribe to page-finish notices. On the handler thread, handle stores or
 * clears the callback id and adds or removes this object as a lifecycle listener. onPageFinish
 * then sends "{}" to the stored callback each time a page finishes loading.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollListenHandler extends BaseJsHandler implements WebViewListener {
    /**
     * Kept as a field, so empty or unparseable data reuses the last value: after {"on":0}, a later
     * call with no data stays off.
     */
    private int enabled = 1;
    private String callbackId;

    public ScrollListenHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String data, final String callbackId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        enabled = object.optInt("on", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (enabled == 1) {
                    ScrollListenHandler.this.callbackId = callbackId;
                    // An on request with no callback id unregisters, matching the null callbackId
                    // now stored.
                    if (callbackId != null) {
                        webView.addLifecycleListener(ScrollListenHandler.this);
                    } else {
                        webView.removeLifecycleListener(ScrollListenHandler.this);
                    }
                } else {
                    ScrollListenHandler.this.callbackId = null;
                    webView.removeLifecycleListener(ScrollListenHandler.this);
                }
            }
        });
        // No reply is sent here; notices come only from onPageFinish.
        return false;
    }

    @Override
    public void onPageStart(MWebView mWebView) {

    }

    @Override
    public void onPageFinish(MWebView mWebView) {
        // The field is written only by the posted runnable, so notices go to the id from the
        // latest request.
        if (callbackId != null) {
            mWebView.callJs(callbackId, "{}");
        }
    }

    @Override
    public void onProgress(MWebView mWebView) {

    }

    @Override
    public void onError(MWebView mWebView) {

    }
}
