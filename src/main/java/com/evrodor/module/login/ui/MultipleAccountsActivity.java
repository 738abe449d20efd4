/*
 * Shows a bare screen while the token from the "data" extra is passed to
 * AccountManager.loginWithToken, with an AccountLoginCallback bound to this activity handling the
 * result.
 */
package com.evrodor.module.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.login.thirdparty.AccountLoginCallback;
import com.evrodor.yeemiao.R;

/**
 * 检查多个账号，并且登录账号
 */
public class MultipleAccountsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.c9);

        String token = getIntent().getStringExtra("data");
        AccountManager.getInstance().loginWithToken(token, new AccountLoginCallback(this));

    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * No NEW_TASK flag is added, so the context passed in should be an Activity.
     */
    public static void start(Context context,String data){
        Intent intent = new Intent(context,MultipleAccountsActivity.class);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }

    /**
     * Back is swallowed while the login runs, so the screen closes only through finish.
     */
    @Override
    public void onBackPressed() {

    }
}
