/*
 * Registers a new account on top of the shared two-step form. Step 0 trades phone, code and code
 * token for a register token; step 1 sends phone, password and that token to create the account.
 * On success it stores the returned user id and token, the phone and a creation time, clears the
 * cached code token for code type 0, opens the main screen with the stack cleared and finishes
 * this activity. Analytics events mark screen entry, code requests, verification and success.
 */
package com.evrodor.module.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRegister;
import com.evrodor.module.base.api.response.result.ResultRegisterToken;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.yeemiao.R;

public class RegisterActivity extends PwdActivity {

    /**
     * Set only by a step-0 response that has data, at the same moment step 1 is shown, so
     * submitNewPassword finds it filled.
     */
    private String registerToken;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.nn);
        // Showing the agreement makes PwdActivity's next click require the checkbox.
        agreementLayout.setVisibility(View.VISIBLE);
        nextButton.setText("同意，下一步");
        submitButton.setText(R.string.hh);

        AnalyticsTracker.onEvent("e001");

        setAutoHideSoftInput(true);
    }

    @Override
    protected void submitVerification(String phone, String vcode,
                                      String vcodeToken) {
        AnalyticsTracker.onEvent("e0383");
        UserApi.getRegisterToken(this, phone, vcode, vcodeToken,
                new TypedApiCallback<ResultRegisterToken>() {
                    @Override
                    public void onComplete(
                            ApiResponse<ResultRegisterToken> response) {
                        super.onComplete(response);
                    }

                    @Override
                    public void onSuccess(
                            ApiResponse<ResultRegisterToken> response) {
                        // A success without data leaves the form on step 0 and shows no message.
                        if (response.getData() != null) {
                            RegisterActivity.this.registerToken = response.getData().registerToken;
                            stepAnimator.setDisplayedChild(1);
                        }
                    }
                });
    }

    @Override
    protected void sendVcode() {
        super.sendVcode();
        AnalyticsTracker.onEvent("e0381");
    }

    @Override
    protected void onVcodeSent(String phone) {
        super.onVcodeSent(phone);
        AnalyticsTracker.onEvent("e0382");
    }

    @Override
    protected void submitNewPassword(final String phone, String password) {
        UserApi.register(this, phone, password, registerToken,
                new TypedApiCallback<ResultRegister>() {
                    @Override
                    public void onSuccess(
                            ApiResponse<ResultRegister> response) {
                        // Called first so the account data is stored before any navigation; that
                        // method holds only storage work, with no UI.
                        onSuccessWhenActivityFinishing(response);
                        if (response.getData() != null) {
                            ToastUtils.showToast(R.string.no);
                            AnalyticsTracker.onEvent("e002");
                            MainRouter.openMainClearStack(RegisterActivity.this,false);
                            RegisterActivity.this.finish();
                        }
                    }

                    @Override
                    public void onSuccessWhenActivityFinishing(
                            ApiResponse<ResultRegister> response) {
                        if (response.getData() != null) {
                            // Clearing first stops fields from a previous user from surviving next
                            // to the new id and token.
                            AccountManager.getInstance().getUser().clearAllData();
                            AccountManager.getInstance().getUser().storeUserId(response.getData().userId);
                            AccountManager.getInstance().getUser().storePhoneNumber(phone);
                            AccountManager.getInstance().getUser().storeToken(response.getData().token);
                            // The creation time is the device clock when the response arrives,
                            // formatted as yyyy-MM-dd HH:mm:ss.
                            AccountManager.getInstance().getUser().storeCreateTime(DateUtils2
                                    .formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                            PointRepository.getInstance().addPoints(new int[]{4});
                            // Type 0 matches getCodeType, so the code token used for this
                            // registration is dropped.
                            VerifyCodeManager.getInstance().clearCachedToken(0);
                        }
                    }
                });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getCodeType() {
        return 0;
    }
}
