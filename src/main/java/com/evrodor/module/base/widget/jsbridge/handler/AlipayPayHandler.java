/*
 * Bridges a JS pay request to Alipay. It checks that the Alipay app is installed, reads orderStr
 * from the JSON params and starts an async payment through OrderRepository. The callback name is
 * kept in pendingCallback, and the handler registers itself on EventBus. The outcome then arrives
 * as a CodeHolder event on the main thread, which finishes the deferred callback and unregisters.
 * onFinish is also called early when the app is missing or params are null.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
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

public class AlipayPayHandler extends DeferredCallbackHandler implements WebViewListener {

    public AlipayPayHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, final String callbackName) {
        // This is stored before any check so that the early onFinish calls below answer the same
        // callback.
        this.pendingCallback = callbackName;
        if (!AppUtils.isAppInstalled(webView.getContext(), "com.eg.android.AlipayGphone")) {
            ToastUtils.showLongToast("支付宝尚未安装，请选择其他支付方式");
            onFinish();
            return false;
        }
        if (params == null) {
            onFinish();
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // The null fallback means a missing orderStr skips payment and falls through to return
            // false.
            String orderStr = jsonObject.optString("orderStr", null);
            if (orderStr != null) {
                this.pendingCallback = callbackName;
                OrderRepository.payAlipayAsync((Activity) webView.getContext(), orderStr);
                // EventBus throws if the same subscriber registers twice, which repeated pay
                // requests on one handler would otherwise do.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON answers the callback with bad request and still returns false.
            respondBadRequest(callbackName);
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCodeReceived(CodeHolder holder) {
        onFinish();
        EventBus.getDefault().unregister(this);
        webView.removeLifecycleListener(this);
    }

    @Override
    public void onProgress(MWebView webView) {
        // Page progress unregisters from EventBus, so a payment result posted after that no longer
        // reaches this handler.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageStart(MWebView webView) {

    }

    @Override
    public void onPageFinish(MWebView webView) {

    }

    @Override
    public void onError(MWebView view) {

    }
}
