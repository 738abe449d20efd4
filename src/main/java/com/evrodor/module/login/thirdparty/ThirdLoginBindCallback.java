/*
 * Handles the server result of a third-party login for a given activity. It keeps the platform
 * type and authorization values it was built with. If the login fails with
 * AccountManager.CODE_INVALID_CODE, it opens the bind-phone screen with those values; any other
 * failure only shows the message. A successful login opens the main screen with the back stack
 * cleared, and registerListener does nothing, so account-list steps are not handled.
 */
package com.evrodor.module.login.thirdparty;

import android.app.Activity;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.IndexedValueHolder;
import com.evrodor.module.base.model.account.ValueHolder;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.login.ui.ThirdLoginBindPhoneNumActivity;

public class ThirdLoginBindCallback implements IndexedValueHolder<Void> {

    private Activity activity;
    private final String openId;
    private final String accessToken;
    private final String unionId;
    private final String nickname;
    private final int platformType;

    @Override
    public void onSuccess(int step, Void value, boolean isCache) {
        onLoginSuccess(step, value, isCache);
    }

    @Override
    public void onFail(int step, String message) {
        // The step argument carries the failure code; only CODE_INVALID_CODE leads to phone
        // binding, and the platform type, openId, token, unionId and nickname are passed on
        // unchanged.
        if (step == AccountManager.CODE_INVALID_CODE) {
            ThirdLoginBindPhoneNumActivity.start(activity, platformType, openId, accessToken, unionId, nickname);
        } else {
            ToastUtils.showToast(message);
        }
    }

    @Override
    public void registerListener(int step, ValueHolder val) {

    }

    public ThirdLoginBindCallback(Activity activity, int platFormType,
                                  String openId, String accessToken,
                                  String unionId, String nickName) {
        this.activity = activity;
        this.openId = openId;
        this.accessToken = accessToken;
        this.unionId = unionId;
        this.nickname = nickName;
        this.platformType = platFormType;
    }

    /**
     * Public so it can be called directly as well as through onSuccess; the arguments are ignored.
     */
    public void onLoginSuccess(int step, Void value, boolean isCache) {
        MainRouter.openMainClearStack(activity, false);
    }
}
