/*
 * Finishes a login once credentials are accepted. fetchUserInfo asks the server for the user's
 * profile and stores it in the user session. completeLogin then loads the child list before
 * leaving the login flow, ending either on the phone-binding screen or on the main page. Every
 * failure branch clears the session data, shows a retry toast and dismisses the loading indicator.
 */
package com.evrodor.module.login.ui;

import android.content.Intent;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.navigation.MainNavigator;
import com.evrodor.module.base.manager.PointsManager;
import com.evrodor.module.base.manager.UserManager;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.ui.ActionBarActivity;

/**
 * Description :验证成功后的处理
 */
public class BaseLoginActivity extends ActionBarActivity {

    /**
     * Called by subclasses once their own verification step succeeds; the result arrives later in
     * the callback below.
     */
    protected void fetchUserInfo() {
        ApiClient.getUserInfo(this, new TypedApiCallback<UserInfo>() {
            // Shared handling of a response: non-null data logs the session in and continues to
            // completeLogin, while null data wipes the session.
            public void handleResponse(ApiResponse<UserInfo> response) {
                if (response.getData() != null) {
                    getUserSession().loginWithUserInfo(response.getData());
                    completeLogin();
                } else {
                    getUserSession().clearAllData();
                }
            }

            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                // When the data is null, handleResponse has already cleared the session, so only
                // the toast and the loading dismissal remain. When there is data, loading stays up
                // until completeLogin's callback decides where to go.
                handleResponse(response);
                if (response.getData() == null) {
                    ToastUtils.show("登录失败,请重试");
                    dismissLoading();
                }
            }

            @Override
            public void onError(ApiException error) {
                // The default error message is shown, then the session data is cleared before
                // loading is dismissed.
                super.onError(error);
                getUserSession().clearAllData();
                dismissLoading();
            }
        });
    }

    private void completeLogin() {
        // The child list must load before leaving login; a failure here undoes the login already
        // stored by loginWithUserInfo.
        UserManager.getInstance().fetchChildList(new UserManager.ChildOperationCallback() {
            @Override
            public void onSuccess2() {
                // Posted on every successful child-list load, whichever screen follows.
                postEvent(new MessageEvent(2));
                if (getUserSession().isThirdAuth()) {
                    // Third-party logins get 5 points each time this path runs.
                    PointsManager.getInstance().rewardPoints(5);
                }
                // The mark is recorded before the binding screen starts. On this branch neither
                // the main page is opened nor loading dismissed here.
                if (getUserSession().isThirdAuth() && getUserSession().isNeedAlertBindPhoneDialog()) {
                    getUserSession().markBindPhoneDialogAsAlert();
                    final Intent intent = new Intent(BaseLoginActivity.this, BindPhoneNumActivity.class);
                    startActivity(intent);
                } else {
                    gotoMainPage();
                    dismissLoading();
                }
            }

            @Override
            public void onFailure() {
                // Same outcome as a failed profile fetch: the session is cleared, a retry toast is
                // shown and loading is dismissed.
                getUserSession().clearAllData();
                ToastUtils.show("登录失败,请重试");
                dismissLoading();
            }
        });
    }


    private void gotoMainPage() {
        MainNavigator.navigate(this, 0, false);
    }

}
