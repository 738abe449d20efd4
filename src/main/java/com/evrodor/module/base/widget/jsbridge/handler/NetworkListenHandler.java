/*
 * Lets page script subscribe to page-start notices. On the handler thread, handle either stores
 * the callback id and registers this object as a lifecycle listener on the web view, or clears the
 * id and unregisters. onPageStart then sends "{}" to the stored callback each time a page starts.
 * The callbackId field is the state that links the two paths.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkListenHandler extends BaseJsHandler implements WebViewListener {
    private String callbackId;

    public NetworkListenHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String data, final String callbackId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Empty or unparseable data counts as on. Only an explicit "on" other than 1, such
                // as {"on":0}, turns listening off.
                int enabled = 1;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        enabled = object.optInt("on", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (enabled == 1) {
                    NetworkListenHandler.this.callbackId = callbackId;
                    // An on request with no callback id ends any earlier subscription, since the
                    // callbackId just stored is null.
                    if (callbackId != null) {
                        webView.addLifecycleListener(NetworkListenHandler.this);
                    } else {
                        webView.removeLifecycleListener(NetworkListenHandler.this);
                    }
                } else {
                    NetworkListenHandler.this.callbackId = null;
                    webView.removeLifecycleListener(NetworkListenHandler.this);
                }
            }
        });
        return true;
    }

    @Override
    public void onProgress(MWebView mWebView) {

    }

    @Override
    public void onPageStart(MWebView mWebView) {
        // The field is written only by the posted runnable, so notices go to whichever id the
        // latest request stored.
        if (callbackId != null) {
            mWebView.callJs(callbackId, "{}");
        }
    }

    @Override
    public void onPageFinish(MWebView mWebView) {

    }

    @Override
    public void onError(MWebView mWebView) {

    }
}
