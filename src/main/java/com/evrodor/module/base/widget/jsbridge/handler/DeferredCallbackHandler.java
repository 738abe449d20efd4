/*
 * Base for handlers that keep a callback name in pendingCallback. When onFinish runs, it answers
 * that callback with "{}" and clears it, so each pending callback is answered only once.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;

/**
 * Desc 延迟回调处理
 */
public abstract class DeferredCallbackHandler extends BaseJsHandler {
    /**
     * Package-private; null means nothing is waiting for a reply.
     */
    String pendingCallback;

    public DeferredCallbackHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (pendingCallback != null) {
            callJs(pendingCallback, "{}");
            pendingCallback = null;
        }
    }
}
