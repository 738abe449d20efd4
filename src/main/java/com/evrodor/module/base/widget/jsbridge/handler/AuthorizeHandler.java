/*
 * JS bridge entry for authorization. It reads the page's appKey and asks ThirdPlatformManager to
 * validate it against the web view's current URL. AuthorizeCallback then delivers the reply
 * asynchronously.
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
                // A missing appKey is passed on as null.
                String appKey = paramsObj.optString("appKey", null);
                ThirdPlatformManager.getInstance().validateJsAuthCode(webView.getWebUrl(), appKey, new AuthorizeCallback(this, callbackId));
                // True only means the request was accepted; the page gets its answer later through
                // the callback.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                respondBadRequest(callbackId);
            }
        }
        // Null params return false with no reply to the page.
        return false;
    }


}
