/*
 * Closes the web view's host screen on the handler's thread. A BaseActivity goes through
 * handleExit, a plain Activity is finished, and any other context is left alone. The call always
 * returns true and never replies to the callback.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;

public class CloseHandler extends BaseJsHandler {


    public CloseHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        handler.post(new Runnable() {
            public void run() {
                Context context = webView.getContext();
                // The BaseActivity check comes first, so handleExit is preferred over a bare
                // finish.
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.handleExit();
                } else if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
        return true;
    }
}
