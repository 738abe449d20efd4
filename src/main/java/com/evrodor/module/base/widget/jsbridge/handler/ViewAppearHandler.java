/*
 * Lets page script name functions to call as pages start and finish loading. On the handler
 * thread, handle stores appearfunc and disappearfunc, replies with the resulting on or off state,
 * and adds or removes this object as a lifecycle listener. onPageStart then calls the appear
 * function by name through callJs, and onPageFinish the disappear function.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAppearHandler extends BaseJsHandler implements WebViewListener {
    /**
     * Only an "on" equal to onValue turns it on; any other number, 0 as much as 2, turns it off.
     * offValue is only the state reported back.
     */
    private int onValue = 1;
    private int offValue = 2;

    private String appearFunc; // 出现时调用js
    private String disappearFunc; // 消失时调用js

    public ViewAppearHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String data, final String callbackId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Empty or unparseable data keeps the on default and the functions stored earlier,
                // so a second call with no data confirms the last registration again.
                int enabled = onValue;

                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        enabled = object.optInt("on", onValue);
                        // optString with a null default leaves a field null when its key is
                        // missing; {"appearfunc":"f"} registers only the appear call.
                        appearFunc = object.optString("appearfunc", null);
                        disappearFunc = object.optString("disappearfunc", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Turning on needs at least one function name. With neither, a 400 reply is sent
                // and the listener is removed.
                if (enabled == onValue) {
                    // 打开
                    if ((appearFunc != null || disappearFunc != null)) {
                        sendAppearState(callbackId, onValue);
                        webView.addLifecycleListener(ViewAppearHandler.this);
                    } else {
                        // 参数错误
                        sendParamError(callbackId);
                        webView.removeLifecycleListener(ViewAppearHandler.this);
                    }
                } else {
                    // 关闭
                    appearFunc = null;
                    disappearFunc = null;
                    // Turning off clears both names before replying {"on":2} and unregistering, so
                    // later page events call nothing.
                    sendAppearState(callbackId, offValue);
                    webView.removeLifecycleListener(ViewAppearHandler.this);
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
        if (appearFunc != null) {
            callJs(appearFunc);
        }
    }

    @Override
    public void onPageFinish(MWebView mWebView) {
        if (disappearFunc != null) {
            callJs(disappearFunc);
        }
    }

    @Override
    public void onError(MWebView mWebView) {

    }

    /**
     * Sends {"on":state} only when a callback id was given; without one the state change goes
     * unreported.
     */
    private void sendAppearState(String callbackId, int state) {
        if (callbackId != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("on", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            respondWithJson(callbackId, object);
        }
    }

    private void sendParamError(final String callbackId) {
        // Without a callback id the parameter error goes unreported as well.
        if (callbackId != null) {
            respondWithCode(callbackId, 400, "request parameter error !");
        }
    }
}
