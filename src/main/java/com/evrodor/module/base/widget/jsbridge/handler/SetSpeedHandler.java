/*
 * Sets the player's playback speed from the page's rate string on the handler's thread. The JSON
 * is parsed first, so malformed params get bad request right away. A rate that is not a number
 * gets bad request from the posted task instead.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.player.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSpeedHandler extends BaseJsHandler {

    public SetSpeedHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String params, final String callbackName) {
        if (params == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String rate = jsonObject.optString("rate");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty or missing rate changes nothing and still answers OK. For example,
                    // "2" sets 2.0, and "abc" answers bad request without changing the speed.
                    if (!TextUtils.isEmpty(rate)) {
                        try {
                            PlayerManager.getInstance().setSpeedPlaying(Float.parseFloat(rate));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            respondBadRequest(callbackName);
                            return;
                        }
                    }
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
