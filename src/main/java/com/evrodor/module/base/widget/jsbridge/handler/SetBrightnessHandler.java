/*
 * Applies a page-requested screen brightness on the handler's thread and registers a lifecycle
 * listener that passes -1 to setScreenBrightness when the page reports progress. Empty params do
 * nothing. handle returns true in every case and never answers the callback.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebViewListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:设置亮度
 */
public class SetBrightnessHandler extends BaseJsHandler {

    public SetBrightnessHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String params, String callbackName) {
        if (!TextUtils.isEmpty(params)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    float brightness;
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // A missing key and bad JSON both become -1, which fails the range check
                        // below, so brightness is left unchanged. For example, 0.5 is applied and
                        // 1.2 is ignored.
                        brightness = (float) jsonObject.optDouble("brightness", -1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        brightness = -1;
                    }
                    if (brightness >= 0 && brightness <= 1) {
                        ((BaseActivity) webView.getContext()).setScreenBrightness((Activity) webView.getContext(), brightness);
                    }

                    // A listener is added on every non-empty call, including calls whose value was
                    // rejected. It sends -1, the same value ResetBrightnessHandler sends.
                    webView.addLifecycleListener(new WebViewListener() {
                        @Override
                        public void onProgress(MWebView webView) {
                            ((BaseActivity) webView.getContext()).setScreenBrightness((Activity) webView.getContext(), -1);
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
                    });
                }
            });
        }

        return true;
    }
}
