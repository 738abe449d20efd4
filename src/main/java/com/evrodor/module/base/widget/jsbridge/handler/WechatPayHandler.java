/*
 * Starts an in-app payment for page script and holds the callback until a result event arrives.
 * handle checks the package through AppUtils, reads the order fields, saves the callback in
 * pendingCallback and posts the request, along with EventBus and lifecycle registrations.
 * onPayResult, on a CodeHolder event, calls the inherited onFinish and removes both registrations.
 * A missing app, null data or bad JSON answers "{}" at once, and every path that posts nothing
 * returns false.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.event.CodeHolder;
import com.evrodor.module.base.model.grow.order.OrderRepository;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebViewListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayHandler extends DeferredCallbackHandler implements WebViewListener {

    public WechatPayHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, final String callbackId) {
        final Context context = webView.getContext();
        // When the package is not installed, a toast is shown and "{}" is sent back without
        // reading data.
        boolean isAppInstalled = AppUtils.isAppInstalled(context, "com.tencent.mm");
        if (isAppInstalled) {
            if (data != null) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Keys are case-sensitive, such as "nonceStr" and "timeStamp"; missing ones
                    // become null and are passed on as they are. The request call takes
                    // packageValue before noncestr.
                    final String appid = object.optString("appid", null);
                    final String partnerId = object.optString("partnerId", null);
                    final String prepayId = object.optString("prepayId", null);
                    final String noncestr = object.optString("nonceStr", null);
                    final String packageValue = object.optString("package", null);
                    final String timestamp = object.optString("timeStamp", null);
                    final String sign = object.optString("sign", null);
                    // A context that is not an Activity falls through to return false, with no
                    // reply to callbackId.
                    if (context instanceof Activity) {
                        // Saved before posting, so the pending callback is set before the payment
                        // request goes out.
                        pendingCallback = callbackId;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.addLifecycleListener(WechatPayHandler.this);
                                OrderRepository.sendWxPayRequest(context, appid, partnerId, prepayId, packageValue, noncestr, timestamp, sign);
                                // EventBus throws when the same subscriber registers twice, so the
                                // check lets repeated payments share one registration.
                                if (!EventBus.getDefault().isRegistered(WechatPayHandler.this)) {
                                    EventBus.getDefault().register(WechatPayHandler.this);
                                }
                            }
                        });
                        return true;
                    }
                } catch (JSONException e) {
                    callJs(callbackId, "{}");
                    e.printStackTrace();
                }
            } else {
                callJs(callbackId, "{}");
            }
        } else {
            ToastUtils.showLongToast("微信尚未安装，请选择其他支付方式");
            callJs(callbackId, "{}");
        }
        return false;
    }

    @Override
    public void onProgress(MWebView mWebView) {
        // Any progress event unregisters from EventBus but keeps the lifecycle listener attached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageStart(MWebView mWebView) {
    }

    @Override
    public void onPageFinish(MWebView mWebView) {

    }

    /**
     * EventBus delivers this on the main thread. onFinish, inherited from DeferredCallbackHandler,
     * runs before both registrations are removed, so later events no longer reach this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(CodeHolder event) {
        onFinish();
        EventBus.getDefault().unregister(this);
        webView.removeLifecycleListener(this);
    }

    @Override
    public void onError(MWebView mWebView) {

    }
}
