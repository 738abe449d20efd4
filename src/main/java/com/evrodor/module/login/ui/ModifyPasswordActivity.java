/*
 * Lets a signed-in user change the password after SMS verification, using old and new password
 * fields, a code field and a VCodeButton that requests type 9 codes for the account's phone
 * number. Every edit in any of the three fields runs refreshState, which colours the submit button
 * and shows a strength hint for the new password. The button's listener stores the token it
 * receives in verifyCode. submitPasswordChange checks the inputs in a fixed order and only then
 * sends both passwords, the typed code and that token through UserApi.modifyPassword. A successful
 * change logs the user out and opens the login screen.
 */
package com.evrodor.module.login.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.verifycode.VerifyCodeApi;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.login.widget.PassInput;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

@Route(
        path = "/login/activity/modify_password"
)
public class ModifyPasswordActivity extends ActionBarActivity implements View.OnClickListener, PassInput.PassInputListener, VCodeButton.VCodeTokenListener {
    PassInput newPasswordInput;
    PassInput oldPasswordInput;
    private LinearLayout strengthLayout;
    TextView strengthLabel;
    RoundRectTextView submitButton;
    /**
     * This watcher serves the code field, which is a plain EditText. The two PassInputs report
     * through this activity's afterTextChanged instead.
     */
    private TextWatcher changeWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            ModifyPasswordActivity.this.refreshState();
        }
    };
    private EditText codeInput;
    private TextView helpLink;
    private TextView phoneLabel;
    /**
     * Holds the token from the VCodeButton listener, not the typed code. It is null until a code
     * has been requested, and submitPasswordChange rejects that case.
     */
    private String verifyCode;
    private VCodeButton vCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c7);
        setTitle(R.string.o3);
        bindViews();
        bindListeners();
        initData();
        // Registration here is paired with unregister in onDestroy, so the bus drops this activity
        // when it is destroyed.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void bindViews() {
        this.oldPasswordInput = (PassInput) findViewById(R.id.a2f);
        this.newPasswordInput = (PassInput) findViewById(R.id.a0z);
        this.strengthLabel = (TextView) findViewById(R.id.a3a);

        this.submitButton = (RoundRectTextView) findViewById(R.id.aec);
        this.strengthLayout = (LinearLayout) findViewById(R.id.acc);
        vCodeButton = (VCodeButton) findViewById(R.id.aoi);
        codeInput = (EditText) findViewById(R.id.aoh);
        phoneLabel = (TextView) findViewById(R.id.ann);
        helpLink = (TextView) findViewById(R.id.pj);

    }

    private void bindListeners() {
        this.oldPasswordInput.setTextChangeListener(this);
        this.newPasswordInput.setTextChangeListener(this);
        this.submitButton.setOnClickListener(this);
        vCodeButton.setOnClickListener(this);
        vCodeButton.setOnVcodeTokenListener(this);
        codeInput.addTextChangedListener(changeWatcher);
        helpLink.setOnClickListener(this);
    }

    private void initData() {
        vCodeButton.setCodeType(9);
        // The label shows the display form of the number, while code requests and the change
        // request use getPhoneNumber.
        phoneLabel.setText(AccountManager.getInstance().getUser().getDisplayPhoneNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aec:
                submitPasswordChange();
                return;
            case R.id.aoi:
                // The code is always requested for the account's own number; there is no field to
                // type another.
                String phoneNumber = AccountManager.getInstance().getUser().getPhoneNumber();
                vCodeButton.requestVCode(phoneNumber);
                return;
            case R.id.pj:
                WebNavigator.open(this, VerifyCodeApi.randomHelpUrl(), "帮助", false);
                return;
            default:
                return;
        }
    }

    private void submitPasswordChange() {
        String oldPassword = this.oldPasswordInput.getText().toString();
        String newPassword = this.newPasswordInput.getText().toString();
        // Holds the text of the code field, which is sent together with the verifyCode token.
        String password = codeInput.getText().toString();
        // Checks run in order and stop at the first failure, so only one toast shows. For example,
        // an empty old password reports only that, even if the code is missing too.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showToast("请输入原密码");
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showToast("请输入新密码");
        } else if (!StringUtils.isPasswordLength(oldPassword)) {
            ToastUtils.showToast("请输入6位数以上的旧密码");
        } else if (oldPassword.equals(newPassword)) {
            ToastUtils.showToast("新密码与旧密码一致，请重新设置新密码");
        } else if (this.newPasswordInput.checkStrength().isWeak()) {
            ToastUtils.showToast(R.string.fw);
        } else if (!StringUtils.isMinLength4(password)) {
            ToastUtils.showToast(R.string.g0);
        } else if (verifyCode == null) {
            ToastUtils.showToast("请先获取验证码");
        } else {
            requestPasswordChange(oldPassword, newPassword, password);
        }
    }

    private void requestPasswordChange(String oldPassword, String newPassword, String password) {
        UserApi.modifyPassword(this, AccountManager.getInstance().getUser().getPhoneNumber(), oldPassword, newPassword, password, verifyCode,
                new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> apiResponse) {
                        handleSuccess(apiResponse);
                    }

                    @Override
                    public void onSuccessWhenActivityFinishing(ApiResponse<Void> apiResponse) {
                        handleFinishedSuccess(apiResponse);
                    }

                    public void handleFinishedSuccess(ApiResponse<Void> apiResponse) {
                        // The local account is cleared first, then the app-wide logout hook runs,
                        // and then the login screen opens.
                        AccountManager.getInstance().logoutUser();
                        YeemiaoApp.getInstance().getAppComponent().onLogout();
                        LoginRouter.openLogin(ModifyPasswordActivity.this);
                    }

                    public void handleSuccess(ApiResponse<Void> apiResponse) {
                        handleFinishedSuccess(apiResponse);
                        ToastUtils.showToast(R.string.k7);
                    }

                });
    }

    @Override
    public void afterTextChanged(Editable editable) {
        refreshState();
    }

    public void refreshState() {
        String oldPassword = this.oldPasswordInput.getText().toString();
        String newPassword = this.newPasswordInput.getText().toString();
        String password = codeInput.getText().toString();
        // The button is highlighted only when both passwords pass the length test and the code
        // passes the minimum-length test. It stays clickable either way.
        if (StringUtils.isPasswordLength(oldPassword) && StringUtils.isPasswordLength(newPassword) && StringUtils.isMinLength4(password)) {
            this.submitButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
        } else {
            this.submitButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
        }
        // An empty new password hides the hint, whatever the other fields hold.
        if (TextUtils.isEmpty(newPassword)) {
            this.strengthLayout.setVisibility(View.GONE);
            return;
        }
        PassInput.PasswordStrength found = this.newPasswordInput.checkStrength();
        if (found.isWeak()) {
            String passwordTip = "密码安全强度: 弱  " + found.getDescription();
            // The first nine characters are 密码安全强度 (6), the colon and space (2) and the level word
            // (1). So the range 0 to 9 colours the prefix and the level, and leaves the
            // description plain.
            this.strengthLabel.setText(new SpanBuilder(this).text(passwordTip).setColorResRange(R.color.df, 0, 9).build());
            this.strengthLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (found.isMedium()) {
            String passwordTip2 = "密码安全强度: 中  " + found.getDescription();
            // Uses the same range as the weak case, but with a literal colour value instead of a
            // colour resource.
            this.strengthLabel.setText(new SpanBuilder(this).text(passwordTip2).setForegroundColor(-19901, 0, 9).build());
            this.strengthLayout.setVisibility(View.VISIBLE);
            return;
        }
        // A password that is neither weak nor medium shows no hint: the text is cleared and the
        // row hidden.
        this.strengthLabel.setText("");
        this.strengthLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTokenCached(String phone, String token) {
        // The phone argument is not compared here, so any cached token is taken as verifyCode.
        phoneLabel.setText(AccountManager.getInstance().getUser().getDisplayPhoneNumber());
        verifyCode = token;
    }

    @Override
    public void onTokenUpdated(String ticket) {
        verifyCode = ticket;
    }

    /**
     * These are no-ops; only afterTextChanged drives state for the PassInput fields.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
