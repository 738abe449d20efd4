/*
 * On the handler's thread, registers this handler with PlayerManager through setJsBridge. It then
 * replies with the current play info JSON from getPlayInfoJson. Registration happens on every
 * call, before the reply is sent.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.player.PlayerManager;

public class PlayerStateHandler extends BaseJsHandler {


    public PlayerStateHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, final String callbackId) {
        handler.post(new Runnable() {
            public void run() {
                PlayerManager.getInstance().setJsBridge(PlayerStateHandler.this);
                respondWithJson(callbackId, PlayerManager.getInstance().getPlayInfoJson());
            }
        });
        return true;
    }
}
