/*
 * Passes the page's onscreen value to the PlayerManager singleton on the handler's thread, then
 * answers the callback with OK. Null params return false, and malformed JSON gets bad request.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.player.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SetOnScreenHandler extends BaseJsHandler {

    public SetOnScreenHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String params, final String callbackName) {
        if (params == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt yields 0 when onscreen is missing or not numeric, so the call still succeeds
            // and applies 0.
            final int onScreen = jsonObject.optInt("onscreen");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.getInstance().setScreenMode(onScreen);
                    respondOk(callbackName);
                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            respondBadRequest(callbackName);
        }
        return false;
    }
}
