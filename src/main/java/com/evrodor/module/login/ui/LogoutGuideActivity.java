/*
 * Shows the account-deletion guide in the shared web screen, loading the address from
 * UserApi.getLogoutGuideUrl with back navigation enabled.
 */
package com.evrodor.module.login.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.ui.WebActivity;

@Route(path = "/login/activity/logout_guide")
public class LogoutGuideActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("注销指引");
        loadUrl(UserApi.getLogoutGuideUrl());
        setBackEnabled(true);
    }
}
