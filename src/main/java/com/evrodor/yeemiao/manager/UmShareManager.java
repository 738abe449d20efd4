/*
 * Runs third-party login through the Umeng social SDK for WeChat, QQ and Sina Weibo. Building the
 * singleton registers the app keys with PlatformConfig before it takes the UMShareAPI instance for
 * the application. doOauthVerify first checks that the target app is installed, then runs
 * authorization and turns the SDK's result map into a token, uid and nickname for a
 * UmengLoginListener. The hosting Activity passes its activity results through onActivityResult so
 * the SDK can finish the flow.
 */
package com.evrodor.yeemiao.manager;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.common.util.AppUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmShareManager {
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    public static final String WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";
    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    public static final String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";
    public static final String SINA_APP_ID = "SINA_APP_ID_PLACEHOLDER";
    public static final String SINA_APP_SECRET = "SINA_APP_SECRET_PLACEHOLDER";
    public static final String SHARE_WECHAT_PACKAGE_NAME = "com.tencent.mm";
    public static final String SHARE_QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    private static UmShareManager defaultManager;

    public static UmShareManager getDefault(){
        if (defaultManager == null) {
            defaultManager = new UmShareManager();
        }
        return defaultManager;
    }

    UMShareAPI shareAPI;

    private UmShareManager(){
        initPlatformConfig();
        shareAPI = UMShareAPI.get(YeemiaoApp.getInstance());
    }

    public interface UmengLoginListener {
        void onAuthed(String token, String uid, String userName,
                      SHARE_MEDIA platformType);

        /**
         * isCanceled is true for a user cancel and also when the target app is not installed. It
         * is false for SDK errors and for a null result map.
         */
        void onError(SHARE_MEDIA platformType, boolean isCanceled);
    }

    public static void initPlatformConfig() {
        Config.dialogSwitch = false;
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
        PlatformConfig.setSinaWeibo(SINA_APP_ID, SINA_APP_SECRET);
    }

    /**
     * A null listener makes this a no-op, since nothing could receive the outcome.
     */
    public void doOauthVerify(final Activity context, final SHARE_MEDIA platform, final UmengLoginListener listener) {
        if (listener == null) {
            return;
        }
        // checkPlatform has already shown a toast, so a missing app is reported as a cancel rather
        // than an error.
        if (!checkPlatform(context, platform)) {
            listener.onError(platform, true);
        } else {
            shareAPI.doOauthVerify(context, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    // The SDK's notice that authorization began; the result comes below.
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    if (map == null) {
                        listener.onError(share_media, false);
                    } else {

                        // Key names differ per platform, so each value falls back through several
                        // keys: uid then openid, and nickname then screen_name then userName. A
                        // map with only openid and screen_name still yields both a uid and a name;
                        // a key absent on every path gives null.
                        String token = map.get("access_token");
                        String uid = map.get("uid");

                        if (StringUtils.isEmpty(uid)) {
                            uid = map.get("openid");
                        }

                        String nickName = map.get("nickname");

                        if (StringUtils.isEmpty(nickName)) {
                            nickName = map.get("screen_name");
                        }
                        if (StringUtils.isEmpty(nickName)) {
                            nickName = map.get("userName");
                        }
                        // Reports the platform the caller passed in, not the one the SDK echoes
                        // back.
                        listener.onAuthed(token, uid, nickName, platform);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    listener.onError(share_media, false);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    listener.onError(share_media, true);
                }
            });
        }
    }

    /**
     * Only WEIXIN, WEIXIN_CIRCLE and QQ are checked for an installed app, with a toast when it is
     * missing. Every other platform returns true without a check.
     */
    public static boolean checkPlatform(Activity activity, SHARE_MEDIA media) {
        boolean ret = true;
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                if (!AppUtils.isAppInstalled(activity, SHARE_WECHAT_PACKAGE_NAME)) {
                    ret = false;
                    ToastMaster.shortToast("您还没有安装微信哦~");
                }
                break;
            case QQ:
                if (!AppUtils.isAppInstalled(activity, SHARE_QQ_PACKAGE_NAME)) {
                    ret = false;
                    ToastMaster.shortToast("您还没有安装QQ哦~");
                }
                break;
        }
        return ret;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareAPI.onActivityResult(requestCode,resultCode,data);
    }

}
