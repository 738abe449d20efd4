// Stand-in for Umeng Social 4.x's com.umeng.socialize.weixin.controller.UMWXHandler (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity):
// holds the app id and secret and whether it posts to the friends circle.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5652;
    public static final int CIRCLE_REQUEST_CODE = 5653;

    private final String mAppId;
    private final String mAppSecret;
    private boolean mToCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        mAppId = appId;
        mAppSecret = appSecret;
    }

    public UMWXHandler setToCircle(boolean toCircle) {
        mToCircle = toCircle;
        return this;
    }

    public boolean isToCircle() {
        return mToCircle;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    @Override
    public int getRequestCode() {
        return mToCircle ? CIRCLE_REQUEST_CODE : REQUEST_CODE;
    }
}
