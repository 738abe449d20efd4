/*
 * Replies with a code derived from NetworkUtils.getNetworkType: 0 becomes "2", 1 stays "1", and
 * every other value becomes "0". For example, a type of 3 is sent as "0". Without a callback id it
 * returns false.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.common.util.NetworkUtils;
import com.evrodor.module.base.widget.jsbridge.MWebView;

public class NetworkTypeHandler extends BaseJsHandler {


    public NetworkTypeHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        if (callbackId == null) {
            return false;
        }

        int networkType = NetworkUtils.getNetworkType();
        callJs(callbackId, String.valueOf(networkType == 0 ? 2
                : (networkType == 1 ? 1 : 0)));
        return true;
    }
}
