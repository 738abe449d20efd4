/*
 * Receives third-party authorization callbacks from ShareManager for a given Activity. On a
 * successful authorization it maps the platform to a numeric login type. It then calls
 * AccountManager.loginWithThirdParty with the token, ids and nickname, and a
 * ThirdLoginBindCallback for the same activity handles the result. A failed result only shows a
 * toast for that platform.
 */
package com.evrodor.module.login.thirdparty;

import android.app.Activity;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Description : 第三方登录后的回调处理器
 */
public class ShareLoginListener implements ShareManager.ShareCallback {
    private Activity activity;

    public ShareLoginListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onAuthSuccess(String uid, String accessToken, String unionId, String nickName, SHARE_MEDIA share_media) {
        // Sina gives 2, QQ gives 4, and every other platform, WeChat included, keeps 3; these are
        // the same 2, 3 and 4 that LoginActivity checks from getLastThirdAuthType.
        int loginType = 3;
        if (share_media == SHARE_MEDIA.SINA) {
            loginType = 2;
        } else if (share_media == SHARE_MEDIA.QQ) {
            loginType = 4;
        }
        AccountManager.getInstance().loginWithThirdParty(
                loginType,
                accessToken,
                unionId, uid, nickName,
                new ThirdLoginBindCallback(activity, loginType, uid, accessToken, unionId, nickName)
        );
    }

    @Override
    public void onResult(SHARE_MEDIA share_media, boolean isSuccess) {
        // A successful result needs no message here; a failure from a platform other than QQ,
        // WeChat or Sina shows nothing.
        if (!isSuccess) {
            if (share_media == SHARE_MEDIA.QQ) {
                ToastUtils.showToast(R.string.nj);
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                ToastUtils.showToast(R.string.si);
            } else if (share_media == SHARE_MEDIA.SINA) {
                ToastUtils.showToast(R.string.p5);
            }
        }
    }
}
