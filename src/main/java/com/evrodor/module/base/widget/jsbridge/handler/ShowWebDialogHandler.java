/*
 * Opens a URL requested by the page through WebNavigator on the handler's thread. It passes the
 * web view's current URL together with the target URL, title and show flag. Successful calls never
 * reply to the callback.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowWebDialogHandler extends BaseJsHandler {


    public ShowWebDialogHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        if (params != null) {
            try {
                JSONObject paramsObj = new JSONObject(params);
                final String url = paramsObj.optString("url", null);
                final String title = paramsObj.optString("title", null);
                // show defaults to true when absent, while a missing url or title is passed on as
                // null.
                final boolean show = paramsObj.optBoolean("show", true);
                handler.post(new Runnable() {
                    public void run() {
                        WebNavigator.openUrl(webView.getContext(), webView.getUrl(), url, title, show);
                    }
                });
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed params reply with bad request and return false; null params return
                // false silently.
                respondBadRequest(callbackId);
            }
        }
        return false;
    }
}
