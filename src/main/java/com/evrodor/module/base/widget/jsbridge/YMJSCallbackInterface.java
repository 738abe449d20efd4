/*
 * Receives result reports from page JavaScript and relays each one to a DateReturnCallback on the
 * main thread.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * @描述: 新网页与Native交互接口
 */
public class YMJSCallbackInterface {

    private DateReturnCallback callback;
    private Handler handler;

    public interface DateReturnCallback {
        void onReturn(String type, String data, boolean result);
    }

    public YMJSCallbackInterface(DateReturnCallback callback) {
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    // JS 回传结果给Native，切到主线程回调
    @JavascriptInterface
    public boolean returnDateBridge(final String type, final String data, final boolean result) {
        // Methods exposed with @JavascriptInterface are called on a WebView background thread, so
        // the callback is posted to the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the report is dropped silently.
                if (callback!=null) {
                    callback.onReturn(type, data, result);
                }
            }
        });
        // True is returned at once, before the callback has run, so it says nothing about how the
        // callback went.
        return true;
    }


}
