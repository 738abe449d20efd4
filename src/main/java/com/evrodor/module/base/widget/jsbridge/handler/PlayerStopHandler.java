/*
 * Pauses the shared player when page script asks, ignoring any data. The pause and the ok reply
 * run in that order inside one posted runnable, so the reply always follows the pause.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.player.PlayerManager;

public class PlayerStopHandler extends BaseJsHandler {

    public PlayerStopHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, final String callbackId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().pause();
                respondOk(callbackId);
            }
        });
        return true;
    }
}
