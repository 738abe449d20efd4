/*
 * Registers a new account on top of PwdActivity's two-step phone flow. onNext exchanges the phone
 * number and verification code for a register token and switches to the password page. onComplete
 * then sends the phone, password and that token to create the account. On success, stored user
 * data is replaced with the new id, phone and login token, the code generator is reset, and
 * MainActivity opens in place of this screen.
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
import com.evrodor.yeemiao.model.api.response.GetRegisterTokenResponse;
import com.evrodor.yeemiao.model.api.response.RegisterResponse;
import com.evrodor.yeemiao.util.ToastMaster;

public class RegisterActivity extends PwdActivity {

    /**
     * Set from onNext's response and read by onComplete, so the token step must succeed first;
     * otherwise null is sent.
     */
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.register);
        agreeBtn.setVisibility(View.VISIBLE);
        finishBtn.setText(R.string.finish);

    }

    @Override
    protected void onNext(final String phoneNumber, String vCode, String vCodeToken) {
        API.getRegisterToken(this, phoneNumber, vCode, vCodeToken, new ResponseListener<GetRegisterTokenResponse>() {
            @Override
            public void onSuccess(GetRegisterTokenResponse response) {
                if (response.getData() != null) {
                    token = response.getData().registerToken;
                    // Child 1 of the animator is the password page, shown only when a token came
                    // back.
                    viewAnimator.setDisplayedChild(1);
                }
            }
        });
    }

    @Override
    protected void onComplete(final String phoneNumber, String password) {
        API.register(this, phoneNumber, password, token, new ResponseListener<RegisterResponse>() {
            @Override
            public void onSuccess(RegisterResponse response) {
                if (response.getData() != null) {
                    // Cleared before storing so that no values from a previous account remain.
                    getUser().clearData();
                    getUser().storeUserId(response.getData().userId);
                    getUser().storePhoneNumber(phoneNumber);
                    getUser().storeToken(response.getData().token);

                    PhoneVCodeGenerator.getDefault().reset(0);
                    ToastMaster.shortToast(R.string.register_success);

                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected int getVCodeType() {
        // Verification code type 0, the same value passed to reset after registering.
        return 0;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }



}
