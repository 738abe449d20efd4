/*
 * Sends the string from DeviceInfo.getInfo to the page's callback synchronously. Without a
 * callback id it does nothing and returns false.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.model.config.DeviceInfo;
import com.evrodor.module.base.widget.jsbridge.MWebView;

public class DeviceInfoHandler extends BaseJsHandler {


    public DeviceInfoHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        if (callbackId == null) {
            return false;
        }

        callJs(callbackId, DeviceInfo.getInfo());
        return true;
    }
}
