/*
 * Stores share settings from the page on the web view, to be used later. The fields are packed
 * into a JsBridgeParams: key holds the link, bridgeName the title, funcName the description and
 * funcParams the image URL. The callback id goes along with them. The web view receives them on
 * the handler's thread, and no reply is sent here.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.JsBridgeParams;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * JS 分享设置
 *
 * </pre>
 */
public class ShareHandler extends BaseJsHandler {

    public ShareHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        if (params != null) {
            try {
                JSONObject paramsObj = new JSONObject(params);
                final JsBridgeParams jsBridgeParams = new JsBridgeParams();
                // optString without a fallback turns missing keys into empty strings, not null.
                jsBridgeParams.key = paramsObj.optString("link");
                jsBridgeParams.bridgeName = paramsObj.optString("title");
                jsBridgeParams.funcName = paramsObj.optString("desc");
                jsBridgeParams.funcParams = paramsObj.optString("imgUrl");
                // Only exactly 1 turns the dialog on. A missing value, 0 or 2 all give false.
                boolean showDialog = paramsObj.optInt("showDialog", -1) == 1;
                jsBridgeParams.callbackId = callbackId;
                final boolean dialog = showDialog;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setJsShareInfo(jsBridgeParams, dialog);
                    }
                });


                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON replies with bad request; null params return false with no reply.
                respondBadRequest(callbackId);
            }
        }

        return false;
    }

}
