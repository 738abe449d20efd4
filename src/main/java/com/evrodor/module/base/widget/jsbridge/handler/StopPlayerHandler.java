/*
 * Serves a script request by posting a task to the handler. The task resets the PlayerManager
 * singleton and then replies with code 200. The request data is ignored.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.player.PlayerManager;

/**
 * 重置播放器后返回成功
 */

public class StopPlayerHandler extends BaseJsHandler {

    public StopPlayerHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, final String callbackname) {
        // The reset and the reply run later on the handler's thread, not inside handle.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().reset();
                respondOk(callbackname);
            }
        });
        // Returns true at once, before the reset has run.
        return true;
    }
}
