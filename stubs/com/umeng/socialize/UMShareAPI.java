// Stand-in for Umeng Share's com.umeng.socialize.UMShareAPI (not served by any registry). No
// platform client (WeChat, QQ, Weibo) is installed here: isInstall answers false, and every
// authorisation or share request answers onError with "not installed" (the SDK's answer when the
// client is missing), on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;
    public static final String NOT_INSTALLED = "2008 not installed";
    /**
     * Share SDK 7.1.0 and later declare this field: UMConfigure.init (common 9.4.x) looks for it
     * (checkShareSdk) and, without it, toasts that the share SDK is too old.
     */
    private static boolean isZyb;

    private static UMShareAPI instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /**
     * Always false in this stub; the SDK answers whether an authorisation for the platform is
     * stored on the device.
     */
    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answerNotInstalled(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answerNotInstalled(platform, ACTION_GET_PROFILE, listener);
    }

    /** Removing an authorisation that never existed completes at once. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new java.util.HashMap<String, String>());
            }
        });
    }

    /**
     * Does nothing in this stub; in the SDK this call hands an activity result on to the platform
     * handler, so that a pending share or login listener gets its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private void answerNotInstalled(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, action, new Throwable(NOT_INSTALLED));
            }
        });
    }
}
