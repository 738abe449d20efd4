/*
 * Answers a login request from page script through a callback passed to ShareManager.deleteAuth
 * for SHARE_MEDIA.WEIXIN. The appid from data is echoed back. onAuthSuccess sends the uid as
 * openid, while onResult sends none. Each reply goes to webView.callJs as a JSON string.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
import android.os.Handler;

import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录授权处理
 */
public class WechatLoginHandler extends BaseJsHandler {
    public WechatLoginHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, final String callbackId) {
        // Without a callback id nothing is done, but true is still returned.
        if (callbackId == null) {
            return true;
        }
        // Stays null when data is missing or is not JSON, since every exception from parsing is
        // caught.
        String appid = null;
        try {
            JSONObject object = new JSONObject(data);
            appid = object.optString("appid", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalAppid = appid;
        ShareManager.getInstance().deleteAuth((Activity) webView.getContext(), SHARE_MEDIA.WEIXIN, new ShareManager.ShareCallback() {
            @Override
            public void onResult(SHARE_MEDIA share_medial, boolean success) {
                respondAuth(finalAppid, null);
            }

            @Override
            public void onAuthSuccess(String key, String uid, String result, String userSex, SHARE_MEDIA share_medial) {
                respondAuth(finalAppid, uid);
            }

            // org.json put with a null value removes the key, so onResult replies {"appid":"x"}
            // with no openid, and a null appid is left out as well.
            private void respondAuth(String finalAppid, String openId) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("appid", finalAppid);
                    object.put("openid", openId);
                    webView.callJs(callbackId, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }
        });
        return true;
    }
}
