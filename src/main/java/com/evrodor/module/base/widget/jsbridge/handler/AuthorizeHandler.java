/*
 * Parses an appKey from the bridge's JSON params, then on the handler's thread has
 * ThirdPlatformManager validate it against the web view's current URL, answering through an
 * AuthorizeCallback bound to the callback id.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.model.oauth.ThirdPlatformManager;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeHandler extends BaseJsHandler {


    public AuthorizeHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }


    @Override
    public boolean handle(String params, final String callbackId) {
        if (params != null) {
            try {
                JSONObject paramsObj = new JSONObject(params);
                // A missing "appKey" yields null here, not an empty string.
                final String appKey = paramsObj.optString("appKey", null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThirdPlatformManager.getInstance().validateJsAuthCode(webView.getUrl(), appKey, new AuthorizeCallback(AuthorizeHandler.this, callbackId));
                    }
                });
                // True means the request was accepted and will be answered asynchronously.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                respondBadRequest(callbackId);
            }
        }
        // Null params or malformed JSON end here, but only the malformed case has already sent a
        // bad-request reply.
        return false;
    }


}
