/*
 * Resets a forgotten password using the shared two-step form with code type 2 and no agreement
 * checkbox. Step 0 trades phone, code and code token for a reset token, and step 1 sends the new
 * password with it. On success the cached code token for type 2 is cleared, a toast appears, the
 * login screen opens and this activity finishes.
 */
package com.evrodor.module.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRestPassToken;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.yeemiao.R;

public class ResetPwdActivity extends PwdActivity {

    private String resetToken;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.o1);
        // Hiding the agreement skips the checkbox check in PwdActivity's next click.
        agreementLayout.setVisibility(View.GONE);
        nextButton.setText("下一步");
        submitButton.setText(R.string.o0);
        setAutoHideSoftInput(true);
    }

    @Override
    protected void submitVerification(String phone, String vcode,
            String vcodeToken) {
        UserApi.getResetPasswordToken(this, phone, vcode, vcodeToken,
                new TypedApiCallback<ResultRestPassToken>() {
                    @Override
                    public void onSuccess(
                            ApiResponse<ResultRestPassToken> response) {
                        // Without data the form stays on step 0 and shows nothing.
                        if (response.getData() != null) {
                            ResetPwdActivity.this.resetToken = response.getData().resetPasswordToken;
                            stepAnimator.setDisplayedChild(1);
                        }
                    }
                });
    }

    @Override
    protected void submitNewPassword(String phone, String password) {
        UserApi.resetPassword(this, phone, password, resetToken,
                new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        // Runs the token cleanup first, then the UI steps; the response has no
                        // body, so there is no data check.
                        onSuccessWhenActivityFinishing(response);
                        ToastUtils.showToast(R.string.o2);
                        LoginRouter.openLogin(ResetPwdActivity.this, true);
                        ResetPwdActivity.this.finish();
                    }

                    @Override
                    public void onSuccessWhenActivityFinishing(
                            ApiResponse<Void> response) {
                        // Type 2 matches getCodeType, so the code used for this reset is dropped.
                        VerifyCodeManager.getInstance().clearCachedToken(2);
                    }
                });
    }

    @Override
    protected int getCodeType() {
        return 2;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        context.startActivity(intent);
    }
}
