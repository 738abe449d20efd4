/*
 * Shows a call dialog for a number supplied by the page, with an optional title. Parsing runs on
 * the calling thread, while the dialog is posted to handler and built there.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CallPhoneHandler extends BaseJsHandler {

    public CallPhoneHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        if (params != null) {
            try {
                JSONObject paramsObj = new JSONObject(params);
                final String title = paramsObj.optString("title", null);
                final String tel = paramsObj.optString("tel", null);
                // An empty or missing tel shows nothing but still returns true. No reply is ever
                // sent to callbackId on success.
                if (!TextUtils.isEmpty(tel)) {
                    handler.post(new Runnable() {
                        public void run() {
                            AlertDialogs.showDialog(
                                    (Activity) webView.getContext(),
                                    title, tel
                            );
                        }
                    });
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON replies with bad request and falls through to return false.
                respondBadRequest(callbackId);
            }
        }
        return false;
    }
}
