/*
 * Resets a forgotten password in two steps on the PwdActivity layout. onNext trades the phone
 * number, SMS code and verification-code token for a reset token and shows the second page.
 * onComplete then sends the new password with that token. On success, the generator state for code
 * type 2 is cleared and the login screen replaces this one.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.PhoneVCodeGenerator;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.GetRestPassTokenResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;

/**
 * 重置密码
 */
public class ResetPwdActivity extends PwdActivity {

    /**
     * Reset token from the first step, which onComplete needs to authorise the new password.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.reset_password);
        agreeBtn.setVisibility(View.GONE);
        finishBtn.setText(R.string.reset);
    }

    @Override
    protected void onNext(String phoneNum, String smsCode, String vCodeToken) {
        API.getResetPasswordToken(this, phoneNum, smsCode, vCodeToken, new ResponseListener<GetRestPassTokenResponse>() {
            @Override
            public void onSuccess(GetRestPassTokenResponse response) {
                // If data is null, the page stays on the first step and token keeps its earlier
                // value.
                if (response.getData() != null) {
                    token = response.getData().resetPasswordToken;

                    // update page
                    viewAnimator.setDisplayedChild(1);
                }
            }
        });
    }

    @Override
    protected void onComplete(String phoneNum, String pwd) {
        API.resetPassword(this, phoneNum, pwd, token, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                // 2 matches getVCodeType, so this clears the generator state for this screen's
                // code type only.
                PhoneVCodeGenerator.getDefault().reset(2);

                startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class));
                // finish removes this screen, so Back from login does not return to the reset
                // form.
                finish();
            }
        });
    }

    @Override
    protected int getVCodeType() {
        return 2;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        context.startActivity(intent);
    }
}
