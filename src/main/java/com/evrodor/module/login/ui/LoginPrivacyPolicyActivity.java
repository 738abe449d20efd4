/*
 * Privacy policy screen shown before login: leaving it finishes all app activities, and accepting
 * it shows the loading indicator and opens the login screen through LoginRouter.
 */
package com.evrodor.module.login.ui;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.ui.BasePrivacyPolicyActivity;

/**
 * 显示协议信息
 */
@Route(path = "/login/activity/login_privacy_policy")
public class LoginPrivacyPolicyActivity extends BasePrivacyPolicyActivity {
    @Override protected void onExit() {
        getAppService().finishAll();
    }

    @Override protected void onPolicyAccepted() {
        showLoading();
        LoginRouter.openLogin(this );
    }

    /**
     * Starts the screen from the given activity with an explicit intent and no extras.
     */
    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,LoginPrivacyPolicyActivity.class));
    }
}
