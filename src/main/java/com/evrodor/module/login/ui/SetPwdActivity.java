/*
 * Sets a password for the signed-in account on one screen, using the phone stored in
 * AccountManager instead of a typed number. The code button requests a code of type 8 for that
 * phone and hands its token to vcodeToken through onTokenCached or onTokenUpdated. submit checks
 * strength, a matching confirmation, code length and that a token is present, then calls
 * UserApi.setPassword. Edits to both password fields and the code field all lead to
 * updateSubmitState. A loading state starts before the request and is cleared only on error, since
 * success finishes the activity.
 */
package com.evrodor.module.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.verifycode.VerifyCodeApi;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.login.widget.PassInput;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

public class SetPwdActivity extends ActionBarActivity implements
        View.OnClickListener, PassInput.PassInputListener,
        VCodeButton.VCodeTokenListener {

    private PassInput passInput;
    private PassInput confirmPassInput;
    private RoundRectTextView submitButton;
    private TextView strengthView;
    private LinearLayout strengthLayout;
    private VCodeButton vcodeButton;
    private EditText vcodeInput;
    private TextView phoneView;
    private TextView helpView;

    /**
     * Null until the code button delivers a token; submit will not send while it is null.
     */
    private String vcodeToken;

    /**
     * Sends edits in the code field to the same updateSubmitState that the password fields use.
     */
    private TextWatcher vcodeWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            SetPwdActivity.this.updateSubmitState();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.su);
        initViews();
        bindListeners();
        // Must run after initViews, since it uses vcodeButton and phoneView.
        dismissLoading();
    }

    private void initViews() {
        setTitle("设置密码");
        passInput = (PassInput) findViewById(R.id.yj);
        confirmPassInput = (PassInput) findViewById(R.id.yk);
        submitButton = (RoundRectTextView) findViewById(R.id.oq);
        strengthView = (TextView) findViewById(R.id.acb);
        strengthLayout = (LinearLayout) findViewById(R.id.acc);
        vcodeButton = (VCodeButton) findViewById(R.id.aoi);
        vcodeInput = (EditText) findViewById(R.id.aoh);
        phoneView = (TextView) findViewById(R.id.ann);
        helpView = (TextView) findViewById(R.id.pj);
    }

    private void bindListeners() {
        vcodeButton.setOnClickListener(this);
        vcodeButton.setOnVcodeTokenListener(this);
        submitButton.setOnClickListener(this);
        passInput.setTextChangeListener(this);
        confirmPassInput.setTextChangeListener(this);
        vcodeInput.addTextChangedListener(vcodeWatcher);
        helpView.setOnClickListener(this);
    }

    /**
     * Sets the code type to 8 and shows the account's display phone; it touches no loading state.
     */
    private void dismissLoading() {
        vcodeButton.setCodeType(8);
        phoneView.setText(AccountManager.getInstance().getUser()
                .getDisplayPhoneNumber());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.oq) {
            submit();
        } else if (id == R.id.pj) {
            WebNavigator.openWebPage(this, VerifyCodeApi.randomHelpUrl(), "帮助",
                    false);
        } else if (id == R.id.aoi) {
            // Requests a code for the stored account phone, not for any typed input, so there is
            // no length check here.
            vcodeButton.requestVCode(AccountManager.getInstance().getUser()
                    .getPhoneNumber());
        }
    }

    private void submit() {
        String vcode = vcodeInput.getText().toString();
        String newPassword = passInput.getText().toString();
        // Checks run in order: weak strength, mismatched confirmation, code failing isMinLength4,
        // missing token. The first failure shows a toast and returns before loading starts. For
        // example, a strong password with a confirmation one character different stops at the
        // mismatch toast.
        PassInput.PasswordStrength ps = passInput.checkStrength();
        if (ps.isWeak()) {
            ToastUtils.showToast(R.string.fw);
            return;
        }

        if (!passInput.getText().toString()
                .equals(confirmPassInput.getText().toString())) {
            ToastUtils.showToast("两次输入密码不一致");
            return;
        }
        if (!StringUtils.isMinLength4(vcode)) {
            ToastUtils.showToast(R.string.g0);
            return;
        }
        if (vcodeToken == null) {
            ToastUtils.showToast("请先获取验证码");
            return;
        }
        // Loading is hidden only in onError; on success the activity finishes instead.
        showLoading();
        setPassword(vcode, newPassword);
    }

    private void setPassword(String vcode, String newPassword) {
        // The arguments go in the order password, account phone, token, code.
        UserApi.setPassword(this, newPassword, AccountManager.getInstance()
                .getUser().getPhoneNumber(), vcodeToken, vcode,
                new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        ToastUtils.showToast(R.string.on);
                        // Marks the local user as having a password before closing.
                        AccountManager.getInstance().getUser().setHasSetPW();
                        SetPwdActivity.this.finish();
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                        SetPwdActivity.this.hideLoading();
                    }
                });
    }

    @Override
    public void onTokenCached(String phone, String token) {
        // The phone passed with the cached token is ignored; the screen always shows the account's
        // phone.
        phoneView.setText(AccountManager.getInstance().getUser()
                .getDisplayPhoneNumber());
        vcodeToken = token;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    @Override
    public void onTokenUpdated(String token) {
        vcodeToken = token;
    }

    public void updateSubmitState() {
        String password = passInput.getText().toString();
        String confirmPassword = confirmPassInput.getText().toString();
        String vcode = vcodeInput.getText().toString();
        // The ready colour needs both password fields to pass the length rule and the code to pass
        // isMinLength4. It does not need the two passwords to match; submit checks that.
        if (StringUtils.isPasswordLength(password)
                && StringUtils.isPasswordLength(confirmPassword)
                && StringUtils.isMinLength4(vcode)) {
            submitButton.setRectColor(ContextCompat.getColor(this,
                    R.color.e0));
        } else {
            submitButton.setRectColor(ContextCompat.getColor(this,
                    R.color.c7));
        }
        // Strength follows only the first password field; when that field is empty the whole
        // strength layout is hidden.
        if (TextUtils.isEmpty(password)) {
            strengthLayout.setVisibility(View.GONE);
            return;
        }

        // password strength
        PassInput.PasswordStrength ps = passInput.checkStrength();
        if (ps.isWeak()) {
            String pass = "密码安全强度: 弱  " + ps.getDescription();
            // Same colouring as the shared form, with characters 0 to 9 covering label and rating;
            // here the whole strengthLayout is shown or hidden, not only the text.
            SpannableString spannable = new SpanBuilder(this).text(pass)
                    .setColorResRange(R.color.df, 0, 9).build();
            strengthView.setText(spannable);
            strengthLayout.setVisibility(View.VISIBLE);
        } else if (ps.isMedium()) {
            String pass = "密码安全强度: 中  " + ps.getDescription();
            SpannableString spannable = new SpanBuilder(this).text(pass)
                    .setForegroundColor(0xffffb243, 0, 9).build();
            strengthView.setText(spannable);
            strengthLayout.setVisibility(View.VISIBLE);
        } else {
            strengthView.setText("");
            strengthLayout.setVisibility(View.GONE);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        context.startActivity(intent);
    }
}
