/*
 * A privacy settings screen with a link to authorization management and a
 * personalized-recommendation switch. On creation it loads the user settings behind a loading
 * indicator and checks the switch only when personalizedRecommend equals 1. A click on the switch
 * sends its checked state to AccountManager. On failure it shows the message and inverts the
 * switch again.
 */
package com.evrodor.module.setting.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.Switch;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.UserSettingsInfo;
import com.evrodor.module.base.route.SettingRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * 隐私设置
 */

@Route(path = "/setting/activity/privacy_settings")
public class PrivacySettingsActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * 个性化推荐
     */
    private Switch personalizedSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cn);
        setTitle(R.string.jo);
        // This row opens the authorization management screen.
        findViewById(R.id.dp).setOnClickListener(this);
        personalizedSwitch = findViewById(R.id.a5b);
        personalizedSwitch.setOnClickListener(this);

        showLoading();
        AccountManager.getInstance().loadUserSettings(new ResultCallback<UserSettingsInfo>() {
            @Override
            public void onSuccess(int hospitalVersion, UserSettingsInfo data, boolean localData) {
                hideLoading();
                // Any value other than 1 leaves the switch unchecked.
                personalizedSwitch.setChecked(data.personalizedRecommend == 1);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                hideLoading();
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.dp) {
            //授权管理
            SettingRouter.openAuthorizationManage(this);
        } else if (i == R.id.a5b) {
            //个性化推荐
            showLoading();
            // Sends the switch's current checked state. On success a confirmation toast is shown;
            // on failure the switch is inverted to undo the change from the tap.
            AccountManager.getInstance().updatePrivacyAgreement(personalizedSwitch.isChecked(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(int hospitalVersion, Void data, boolean localData) {
                    hideLoading();
                    ToastUtils.showToast(R.string.k7);
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    hideLoading();
                    ToastUtils.showToast(msg);
                    personalizedSwitch.setChecked(!personalizedSwitch.isChecked());
                }
            });
        }
    }
}
