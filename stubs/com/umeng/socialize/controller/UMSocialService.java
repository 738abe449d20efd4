// Stand-in for Umeng Social 4.x's com.umeng.socialize.controller.UMSocialService (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity):
// holds its config and the media set for the next post. No platform client is reached: postShare
// and directShare report onStart and then onComplete with StatusCode.ST_CODE_ERROR (not installed).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
    private final String mDescriptor;
    private final SocializeConfig mConfig = SocializeConfig.getSocializeConfig();
    private BaseShareContent mShareMedia;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public String getDescriptor() {
        return mDescriptor;
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareMedia(BaseShareContent media) {
        mShareMedia = media;
    }

    public BaseShareContent getShareMedia() {
        return mShareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        reportNotInstalled(platform, listener);
    }

    public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        reportNotInstalled(platform, listener);
    }

    private void reportNotInstalled(SHARE_MEDIA platform, SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, StatusCode.ST_CODE_ERROR, null);
        }
    }
}
