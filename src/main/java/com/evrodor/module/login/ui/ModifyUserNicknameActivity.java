/*
 * Specialises the shared name-editing screen for the user's nickname. It supplies the current
 * nickname, the hint text, a maximum length of 16 and a validation rule through overrides.
 * saveName sends the name with UserApi.updateNickname. On success it stores the resulting nickname
 * locally, shows a toast and closes. On error it only hides the loading view after the callback's
 * default handling.
 */
package com.evrodor.module.login.ui;

import android.os.Bundle;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.ui.ModifyNameActivity;
import com.evrodor.yeemiao.R;

public class ModifyUserNicknameActivity extends ModifyNameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.rv);
    }

    @Override
    protected String getInitialName() {
        return AccountManager.getInstance().getUser().getNickName();
    }

    @Override
    protected String getHint() {
        return getString(R.string.g1);
    }

    @Override
    protected boolean checkName(String name) {
        // An empty name is rejected first, with the hint text shown as the toast. After that, the
        // name must pass StringUtils.isChineseOrLetter.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showToast(R.string.g1);
            return false;
        }
        if (!StringUtils.isChineseOrLetter(name)) {
            ToastUtils.showToast(R.string.ix);
            return false;
        }
        return true;
    }

    @Override
    protected void saveName(final String nickname) {
        showLoading();
        UserApi.updateNickname(this, nickname, new TypedApiCallback<UserInfo>() {
            @Override
            public void onError(ApiException exception) {
                // The superclass error handling runs before the loading view is hidden.
                super.onError(exception);
                hideLoading();
            }

            @Override
            public void onSuccess(ApiResponse<UserInfo> apiResponse) {
                onNicknameSaved(apiResponse);
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> apiResponse) {
                // If the response comes while the screen is finishing, the local nickname is still
                // updated but no UI is touched.
                updateLocalNickname(apiResponse);
            }

            public void updateLocalNickname(ApiResponse<UserInfo> apiResponse) {
                // With response data, the server's nickname is stored and addPoints is called with
                // {34}. Without data, the submitted nickname is stored and no points are added.
                if (apiResponse.getData() != null) {
                    AccountManager.getInstance().getUser().storeNickName(apiResponse.getData().nickname);
                    PointRepository.getInstance().addPoints(new int[]{34});
                } else {
                    AccountManager.getInstance().getUser().storeNickName(nickname);
                }
            }

            public void onNicknameSaved(ApiResponse<UserInfo> result) {
                updateLocalNickname(result);
                hideLoading();
                ToastUtils.showToast(R.string.k7);
                // The screen closes only after a success. On error it stays open for another try.
                finish();
            }
        });
    }

    @Override
    protected int getMaxLength() {
        return 16;
    }
}
