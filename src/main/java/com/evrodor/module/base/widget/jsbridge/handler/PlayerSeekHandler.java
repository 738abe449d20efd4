/*
 * Seeks the shared player to a time in seconds sent from page script. It converts the time to
 * milliseconds before posting both the seek and the ok reply to the handler. Invalid JSON gets a
 * bad request.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.player.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSeekHandler extends BaseJsHandler {

    public PlayerSeekHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, final String callbackId) {
        if (data == null) {
            return false;
        }

        try {
            JSONObject object = new JSONObject(data);
            // The cast binds before the multiplication, so fractional seconds are dropped: 2.7
            // becomes 2 and then 2000 ms. A missing "stime" gives NaN, which casts to 0.
            final long seekTime = (long) object.optDouble("stime") * 1000;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.getInstance().seekTo(seekTime);
                    respondOk(callbackId);
                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            respondBadRequest(callbackId);
            return false;
        }
    }
}
