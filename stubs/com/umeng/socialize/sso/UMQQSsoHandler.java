// Stand-in for Umeng Social 4.x's com.umeng.socialize.sso.UMQQSsoHandler (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity):
// holds the app id and key it was given.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5651;

    private final String mAppId;
    private final String mAppKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
