/*
 * Wraps Umeng share for sign-in and sharing. The static preInit and init set Umeng up in two
 * steps: preInit first, then init once the SDKs may start, which also registers the WeChat, QQ and
 * Sina ids. Sign-in goes through the singleton's UMShareAPI: authorize or deleteAuth start it, and
 * AuthListener turns the platform's answer map into ShareCallback calls. Those results arrive only
 * after the activity forwards onActivityResult. The share methods are static and build a new
 * ShareAction each time.
 */
package com.evrodor.module.base.model.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evrodor.module.base.Config;
import com.evrodor.module.base.model.config.AppConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

/**
 * Third-party sign-in (WeChat, QQ, Sina) and sharing, through Umeng share.
 */
public class ShareManager {

    /**
     * Sign-in with a platform: onStart when it begins, onAuthSuccess with the platform's account,
     * onResult with the outcome (false: failed or cancelled).
     */
    public interface ShareCallback {
        void onStart();

        void onAuthSuccess(String uid, String accessToken, String unionId, String nickName, SHARE_MEDIA platform);

        void onResult(SHARE_MEDIA platform, boolean success);
    }

    /**
     * Built on the first getInstance from the application that CommonApp holds, not from an
     * activity.
     */
    private static ShareManager instance;

    private final UMShareAPI shareAPI;

    private ShareManager(Context context) {
        shareAPI = UMShareAPI.get(context);
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager(com.evrodor.common.CommonApp.getInstance());
        }
        return instance;
    }

    /**
     * At start-up, before the user agreed to anything: Umeng only reads its key and channel.
     */
    public static void preInit(Context context) {
        UMConfigure.preInit(context, null, AppConfig.getInstance().getChannel());
    }

    /**
     * Once the SDKs may start: Umeng and the platforms' ids.
     */
    public static void init(Context context) {
        UMConfigure.init(context, null, AppConfig.getInstance().getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        PlatformConfig.setWeixin(Config.getWXAppId(), Config.getWXAppSecret());
        PlatformConfig.setQQZone(Config.getQQAppId(), Config.getQQAppKey());
        PlatformConfig.setSinaWeibo(Config.getSinaAppId(), Config.getSinaAppSecret());
    }

    /**
     * Signs in with the platform and gets the user's account on it.
     */
    public void authorize(Activity activity, SHARE_MEDIA platform, final ShareCallback callback) {
        // The caller hears onStart before the platform is asked. With a null callback the sign-in
        // still runs, but nothing is reported.
        if (callback != null) {
            callback.onStart();
        }
        shareAPI.getPlatformInfo(activity, platform, new AuthListener(callback));
    }

    /**
     * Drops the platform's old authorisation, then signs in again, so the user can choose the
     * account.
     */
    public void deleteAuth(final Activity activity, SHARE_MEDIA platform, final ShareCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        // onStart is called once here. The sign-in that follows a completed deletion calls
        // getPlatformInfo directly, so the caller does not hear onStart twice.
        shareAPI.deleteOauth(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> map) {
                // The platform named in the answer is used, not the argument, and a new
                // AuthListener reports the account as authorize would.
                shareAPI.getPlatformInfo(activity, media, new AuthListener(callback));
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                // A failed or cancelled deletion ends the flow with onResult false, and no sign-in
                // follows.
                if (callback != null) {
                    callback.onResult(media, false);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                if (callback != null) {
                    callback.onResult(media, false);
                }
            }
        });
    }

    /**
     * Must be forwarded from the activity that started a sign-in, or its callbacks never come.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }

    public static void shareWebPage(Activity activity, SHARE_MEDIA platform, String title, String url, String content, String imageUrl, UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(content);
        // Without an image URL the page is shared with no thumbnail; title and description are set
        // either way.
        if (imageUrl != null) {
            web.setThumb(new UMImage(activity, imageUrl));
        }
        // The listener passed in hears the share's outcome; this class keeps no reference to it.
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }

    public static void shareWebPage(Activity activity, SHARE_MEDIA platform, String title, String url, String content, Bitmap thumb, UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(content);
        if (thumb != null) {
            web.setThumb(new UMImage(activity, thumb));
        }
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }

    public static void shareBitmap(Activity activity, SHARE_MEDIA platform, String title, Bitmap bitmap, UMShareListener listener) {
        UMImage image = new UMImage(activity, bitmap);
        image.setTitle(title);
        new ShareAction(activity).setPlatform(platform).withMedia(image).setCallback(listener).share();
    }

    public static void shareImage(Context context, SHARE_MEDIA platform, String title, String imageUrl, UMShareListener listener) {
        UMImage image = new UMImage(context, imageUrl);
        image.setTitle(title);
        // The context is cast to Activity, so callers must pass an activity.
        new ShareAction((Activity) context).setPlatform(platform).withMedia(image).setCallback(listener).share();
    }

    /**
     * Turns the platform's answer into ShareCallback calls; a null callback makes every method
     * return at once.
     */
    private static class AuthListener implements UMAuthListener {
        private final ShareCallback callback;

        AuthListener(ShareCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
            if (callback == null) {
                return;
            }
            // An answer with no map counts as a failed sign-in.
            if (map == null) {
                callback.onResult(platform, false);
                return;
            }
            // Platforms name their values differently, so each value falls back to a second key:
            // uid to openid, name to screen_name, accessToken to access_token. A value missing
            // under both keys reaches the callback as null.
            String uid = map.get("uid");
            if (uid == null) {
                uid = map.get("openid");
            }
            String nickName = map.get("name");
            if (nickName == null) {
                nickName = map.get("screen_name");
            }
            // onAuthSuccess always comes before onResult true, so the caller already has the
            // account when it hears of success.
            callback.onAuthSuccess(uid, map.get("accessToken") != null ? map.get("accessToken") : map.get("access_token"), map.get("unionid"), nickName, platform);
            callback.onResult(platform, true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancels report the same onResult false; the Throwable is not passed on.
            if (callback != null) {
                callback.onResult(platform, false);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (callback != null) {
                callback.onResult(platform, false);
            }
        }
    }
}
