/*
 * Login screen offering SMS-code login and phone/password login, switched by an action-bar button,
 * plus Sina, WeChat and QQ authorization and an optional one-tap login. A shared text watcher and
 * the agreement checkbox recolor the login button when the current mode's inputs look valid. The
 * click handler repeats those checks before calling AccountManager. Code login also needs the
 * token that VCodeButton reports through onTokenCached or onTokenUpdated, kept in verifyCode. Each
 * AccountManager call gets an inner callback built on BaseLoginCallback, which hides the loading
 * indicator and shows the add-baby advice on success. Depending on the subclass, it also shows an
 * account chooser, the validation screen or the bind-phone screen.
 */
package com.evrodor.module.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.KeyboardUtils;
import com.rey.material.widget.CheckBox;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.IndexedValueHolder;
import com.evrodor.module.base.model.account.LoginDataHolder;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.account.ValueHolder;
import com.evrodor.module.base.model.verifycode.VerifyCodeApi;
import com.evrodor.module.base.model.vo.LoginData;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.ClickableLinkSpan;
import com.evrodor.module.login.onetap.OneTapLoginController;
import com.evrodor.module.login.widget.AccountHistoryDialog;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under this path; the screen reads the boolean extras login_is_pw and
 * is_show_flash_auth from its intent.
 */
@Route(path = "/login/activity/login")
public class LoginActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, VCodeButton.VCodeTokenListener {

    private EditText phoneEdit, passwordEdit, verifyCodeEdit;
    private RoundRectTextView loginButton;
    private TextView forgotPasswordText, helpText, oneClickLoginText;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private VCodeButton vcodeButton;
    /**
     * Token from the last code request; it stays null until VCodeButton reports one, and code
     * login refuses to submit while it is null.
     */
    private String verifyCode;
    /**
     * pendingThirdLogin is true from a third-party authorization's onStart until its onAuthSuccess
     * or onResult, so onResume can hide the indicator if the user comes back while neither
     * callback has arrived.
     */
    private boolean isPasswordLogin = false, pendingThirdLogin;
    /**
     * Read from the intent; when false, the one-tap entry stays hidden even if the SDK supports
     * it.
     */
    private boolean showFlashAuth = false;
    private ActionButton switchModeButton;
    /**
     * Method references are created once and given to the agreement text's link spans each time
     * the text is rebuilt.
     */
    private View.OnClickListener userAgreementClick = this::onUserAgreementClick;
    private View.OnClickListener privacyPolicyClick = this::onPrivacyClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw);
        trackEvent("fastlogin_smslogin_v", null, null);
        getAppService().finishOthers(this);
        // Closes the one-tap SDK's authorization page; an exception from the SDK is only printed,
        // so building the screen continues.
        try {
            JVerificationInterface.dismissLoginAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getTitleBar().setLeftButtonVisibility(View.INVISIBLE);
        // Both flags fall back to false when their extra is missing, so a plain launch opens in
        // code mode without the one-tap entry.
        if (getIntent().hasExtra("login_is_pw")) {
            isPasswordLogin = getIntent().getBooleanExtra("login_is_pw", false);
        } else {
            isPasswordLogin = false;
        }
        if (getIntent().hasExtra("is_show_flash_auth")) {
            showFlashAuth = getIntent().getBooleanExtra("is_show_flash_auth", false);
        } else {
            showFlashAuth = false;
        }
        // The label is set again by updateLoginMode, so this text only applies until the first
        // mode update at the end of initViews.
        switchModeButton = addButton(new ActionBarHost.ButtonConfig("账号密码登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is chosen from the mode before the flag flips, so it names the mode
                // being switched to.
                if (isPasswordLogin) {
                    Analytics.onEvent("login_smsloginbutton_c");
                } else {
                    Analytics.onEvent("fastlogin_passwordloginbutton_c");
                }
                isPasswordLogin = !isPasswordLogin;
                updateLoginMode();
            }
        }));
        initViews();
        setAutoHideSoftInput(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingThirdLogin) {
            hideLoading();
        }
    }

    private void initViews() {
        phoneEdit = findViewById(R.id.yl);
        passwordEdit = findViewById(R.id.yh);
        loginButton = findViewById(R.id.aec);
        vcodeButton = findViewById(R.id.aoi);
        verifyCodeEdit = findViewById(R.id.ym);
        forgotPasswordText = findViewById(R.id.pk);
        helpText = findViewById(R.id.pj);

        agreementText = findViewById(R.id.agh);
        agreeCheckBox = findViewById(R.id.a51);
        oneClickLoginText = findViewById(R.id.p9);

        // Set before the text watcher is attached below, so this prefill does not recolor the
        // login button.
        String lastPhone = AccountManager.getInstance().getLastLoginPhone();
        phoneEdit.setText(lastPhone);

        // Without a LinkMovementMethod the ClickableLinkSpans in the agreement text would not
        // receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Each of the values 2, 3 and 4 makes one of three views visible; any other value leaves
        // all three as they are in the layout.
        int loginType = AccountManager.getInstance().getLastThirdAuthType();
        if (loginType == 2) {
            findViewById(R.id.w1).setVisibility(View.VISIBLE);
        } else if (loginType == 3) {
            findViewById(R.id.w0).setVisibility(View.VISIBLE);
        } else if (loginType == 4) {
            findViewById(R.id.vz).setVisibility(View.VISIBLE);
        }
        // The one-tap entry is shown only when the intent asked for it and the SDK reports it is
        // usable; if the SDK throws, the view's visibility is left unchanged.
        if (showFlashAuth) {
            try {
                if (JVerificationInterface.checkVerifyEnable(this)) {
                    oneClickLoginText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            oneClickLoginText.setVisibility(View.GONE);
        }
        updateLoginMode();

        phoneEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        verifyCodeEdit.addTextChangedListener(textWatcher);
        loginButton.setOnClickListener(this);
        findViewById(R.id.yo).setOnClickListener(this);
        findViewById(R.id.yn).setOnClickListener(this);
        findViewById(R.id.yi).setOnClickListener(this);

        findViewById(R.id.yg).setOnClickListener(this);
        oneClickLoginText.setOnClickListener(this);
        vcodeButton.setOnClickListener(this);
        vcodeButton.setOnVcodeTokenListener(this);
        vcodeButton.setCodeType(6);
        forgotPasswordText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Each third-party button needs the agreement box ticked first, then calls deleteAuth with
        // shareLoginListener, whose callbacks carry the login on from there.
        if (vid == R.id.yo) {//新浪登录
            if (checkAgreementChecked()) {
                ShareManager.getInstance().deleteAuth(this, SHARE_MEDIA.SINA, shareLoginListener);
            }
        } else if (vid == R.id.yn) {//微信登录
            if (checkAgreementChecked()) {
                ShareManager.getInstance().deleteAuth(this, SHARE_MEDIA.WEIXIN, shareLoginListener);
            }
        } else if (vid == R.id.yi) {//QQ登录
            if (checkAgreementChecked()) {
                ShareManager.getInstance().deleteAuth(this, SHARE_MEDIA.QQ, shareLoginListener);
            }
        } else if (vid == R.id.aoi) {//发送验证码
            sendVerifyCode();
        } else if (vid == R.id.aec) {
            onLoginClick();
        } else if (vid == R.id.pk) {
            // The cast selects the start overload that takes a Context.
            ResetPwdActivity.start((Context) this);
        } else if (vid == R.id.yg) {
            KeyboardUtils.hideKeyboard(this);
        } else if (vid == R.id.pj) {//帮助
            WebNavigator.openWeb(this, VerifyCodeApi.randomHelpUrl(), "帮助", false);
        } else if (vid == R.id.p9) {
            // dismissLoading shows the loading indicator and starts the one-tap login flow.
            dismissLoading();
        }
    }

    private boolean checkAgreementChecked() {
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showToast(R.string.n4);
            return false;
        }
        return true;
    }

    /**
     * Every listener callback hides the indicator first. onPreparing finishes this activity and
     * onEvent shows a busy toast. onLoginSuccess shows a network toast for code 2016, nothing for
     * 6002 and a busy toast for any other code, and it always logs s as the error value.
     */
    private void dismissLoading() {
        showLoading();
        OneTapLoginController controller = new OneTapLoginController(this);
        controller.setListener(new OneTapLoginController.LoginListener() {
            @Override
            public void onEvent(int code, String message) {
                hideLoading();
                ToastUtils.showToast("操作繁忙，请用验证码登录");
            }

            @Override
            public void onPreparing() {
                hideLoading();
                finish();
            }

            @Override
            public void onLoginSuccess(int code, String s, String t) {
                hideLoading();
                if (code != 2016) {
                    if (code != 6002) {
                        ToastUtils.showToast("操作繁忙，请用验证码登录");
                    }
                } else {
                    ToastUtils.showToast("请检查网络");
                }
                Analytics.trackEventWithValue("fastlogin_yijianlogin_error", s);
            }

            @Override
            public void onLoginFailure(int code, String t, String message) {
                hideLoading();
            }
        });
        controller.startLogin();
    }

    /**
     * Code mode shows the code field, code button and help link, while password mode shows the
     * password field and forgot-password link. The agreement text is rebuilt in both branches, and
     * the button color is not recomputed here.
     */
    private void updateLoginMode() {
        if (!isPasswordLogin) {
            setTitle("快捷登录");
            loginButton.setText("快捷登录");
            switchModeButton.setText("账号密码登录");
            verifyCodeEdit.setVisibility(View.VISIBLE);
            vcodeButton.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
            forgotPasswordText.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);

            agreementText.setText(buildAgreementText());
        } else {
            setTitle("登录");
            loginButton.setText("登录");
            switchModeButton.setText("验证码登录");
            verifyCodeEdit.setVisibility(View.GONE);
            vcodeButton.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.VISIBLE);
            agreementText.setText(buildAgreementText());
        }
    }

    /**
     * Checks stop at the first failure, each with its own toast. Code mode checks phone length, a
     * code of at least four characters, a stored verifyCode, then the agreement box. Password mode
     * checks phone length, then password length (the toast asks for 6 to 30 characters), then the
     * agreement box.
     */
    private void onLoginClick() {
        if (!isPasswordLogin) {//验证码登录
            Analytics.onEvent("fastlogin_fastloginbutton_c");
            String phone = phoneEdit.getText().toString();
            String vcode = verifyCodeEdit.getText().toString();
            if (!StringUtils.isPhoneLength(phone)) {
                ToastUtils.showToast(R.string.fy);
                return;
            }

            if (!StringUtils.isMinLength4(vcode)) {
                ToastUtils.showToast(R.string.g0);
                return;
            }
            if (verifyCode == null) {
                ToastUtils.showToast("请先获取验证码");
                return;
            }
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.showToast(R.string.n4);
                return;
            }
            showLoading();
            submitFastLogin();
        } else {//密码登录
            String phone = phoneEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            if (!StringUtils.isPhoneLength(phone)) {
                ToastUtils.showToast(R.string.fy);
                return;
            }
            if (!StringUtils.isPasswordLength(password)) {
                ToastUtils.showToast("请输入6位至30位字符密码");
                return;
            }
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.showToast(R.string.n4);
                return;
            }
            showLoading();
            // VerifyRequiredCallback sends an unregistered phone to LoginValidateActivity and
            // otherwise behaves like AccountListCallback, including the account chooser.
            AccountManager.getInstance().loginWithPhone(
                    phone,
                    password,
                    new VerifyRequiredCallback());
        }
    }

    /**
     * 发送验证码
     */
    protected void sendVerifyCode() {
        // The phone is trimmed here, unlike the untrimmed value checked in onLoginClick; the
        // resulting token comes back through onTokenCached or onTokenUpdated.
        String phoneStr = phoneEdit.getText().toString().trim();
        if (!StringUtils.isPhoneLength(phoneStr)) {
            ToastUtils.showToast(R.string.fy);
            return;
        }
        vcodeButton.requestVCode(phoneStr);
    }

    /**
     * Callbacks for this screen's own third-party buttons; the platform mapping matches
     * ShareLoginListener, but login results go to ThirdBindCallback and the loading indicator is
     * tracked through pendingThirdLogin.
     */
    ShareManager.ShareCallback shareLoginListener = new ShareManager.ShareCallback() {
        @Override
        public void onStart() {
            pendingThirdLogin = true;
            showLoading();
        }

        @Override
        public void onAuthSuccess(String uid, String accessToken, String unionId, String nickName, SHARE_MEDIA share_media) {
            int loginType = 3;
            if (share_media == SHARE_MEDIA.SINA) {
                loginType = 2;
            } else if (share_media == SHARE_MEDIA.QQ) {
                loginType = 4;
            }
            // Cleared before the server login so that onResume does not hide the indicator that
            // now covers that request.
            pendingThirdLogin = false;
            showLoading();
            AccountManager.getInstance().loginWithThirdParty(
                    loginType,
                    accessToken,
                    unionId, uid, nickName,
                    new ThirdBindCallback(loginType, uid, accessToken, unionId, nickName)
            );
        }

        @Override
        public void onResult(SHARE_MEDIA share_media, boolean isSuccess) {
            pendingThirdLogin = false;
            hideLoading();
            if (!isSuccess) {
                if (share_media == SHARE_MEDIA.QQ) {
                    ToastUtils.showToast(R.string.nj);
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    ToastUtils.showToast(R.string.si);
                } else if (share_media == SHARE_MEDIA.SINA) {
                    ToastUtils.showToast(R.string.p5);
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the agreement checkbox is registered with this listener, so any change to it
        // recolors the login button.
        switch (compoundButton.getId()) {
            case R.id.a51:
                updateLoginButtonColor();
                break;
        }
    }

    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateLoginButtonColor();
        }
    };

    /**
     * The button is only recolored, never disabled, so onLoginClick still runs its own checks; e0
     * is used when the mode's inputs and the agreement box pass, c7 otherwise.
     */
    private void updateLoginButtonColor() {
        String phoneStr = phoneEdit.getText().toString();
        String pwdStr = passwordEdit.getText().toString();
        String vcode = verifyCodeEdit.getText().toString();

        if (!isPasswordLogin) {//验证码登录
            if (StringUtils.isPhoneLength(phoneStr) && StringUtils.isMinLength4(vcode) && agreeCheckBox.isChecked()) {
                loginButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
            } else {
                loginButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
            }
        } else {//密码登录
            if (StringUtils.isPhoneLength(phoneStr) && StringUtils.isPasswordLength(pwdStr) && agreeCheckBox.isChecked()) {
                loginButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
            } else {
                loginButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to ShareManager, along with the third-party
        // authorization flow started from this screen.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTokenCached(String phone, String token) {
        phoneEdit.setText(phone);
        // The token from sending the code is required by loginWithTicketAndSave along with the typed
        // code.
        verifyCode = token;
    }

    @Override
    public void onTokenUpdated(String token) {
        // A refreshed token replaces the previous one; the phone field keeps whatever is typed.
        verifyCode = token;
    }

    /**
     * Phone and code are read from the fields again at submit time; AccountListCallback handles
     * the result, including the multi-account step.
     */
    private void submitFastLogin() {
        String phone = phoneEdit.getText().toString();
        String code = verifyCodeEdit.getText().toString();
        showLoading();
        AccountManager.getInstance().loginWithTicketAndSave(
                phone, code, verifyCode, new AccountListCallback());
    }

    /**
     * Unlike the chooser in AccountLoginCallback, this dialog keeps its default cancel behaviour,
     * and dismissing it does nothing, leaving the user on this screen. Picking an account shows
     * loading again because the login continues through the holder.
     */
    private void showAccountChooser(final LoginDataHolder loginDataHolder,
                                    List<AccountHistoryDialog.HistoryAccount> accounts) {
        AccountHistoryDialog accountHistoryDialog = new AccountHistoryDialog(this, accounts);
        accountHistoryDialog.showDialog(new AccountHistoryDialog.OnAccountSelectListener() {
            @Override
            public void onSelected(AccountHistoryDialog.HistoryAccount account) {
                if (account != null) {
                    showLoading();
                    loginDataHolder.setValue(account.phone);
                } else {
                    ToastUtils.showToast("请选择登录账号");
                }
            }

            @Override
            public void onDismissed() {

            }
        });
    }


    /**
     * Spans are located by text: the agreement span runs from 《用户协议》 up to where 和《隐私政策》 starts,
     * and the privacy span runs from 《隐私政策》 to the end. Both markers must occur in R.string.ju,
     * since a -1 from indexOf would make setSpan throw.
     */
    private SpannableString buildAgreementText() {
        String agreementStr = getResources().getString(R.string.ju);
        SpannableString spanStr = new SpannableString(agreementStr);
        spanStr.setSpan(new ClickableLinkSpan(userAgreementClick), agreementStr.indexOf("《用户协议》"),
                agreementStr.indexOf("和《隐私政策》"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ClickableLinkSpan(privacyPolicyClick), agreementStr.indexOf("《隐私政策》"),
                agreementStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanStr;
    }


    private void onUserAgreementClick(View view) {
        WebNavigator.openWeb(this, UserApi.getAgreementUrl(), getResources().getString(R.string.jp), false);
    }

    private void onPrivacyClick(View view) {
        WebNavigator.openWeb(this, UserApi.getPrivacyPolicyUrl(), getString(R.string.jn), false);
    }

    /**
     * Default handling for this screen's logins: success hides loading and shows the add-baby
     * advice, failure hides loading and toasts the message, and registerListener ignores every
     * holder; subclasses override onFail or registerListener.
     */
    private abstract class BaseLoginCallback implements IndexedValueHolder<Void> {

        @Override
        public void onSuccess(int step, Void value, boolean isCache) {
            onLoginSuccess(step, value, isCache);
        }

        public void onLoginSuccess(int step, Void value, boolean isCache) {
            hideLoading();
            AddBabyAdviseHelper.show(LoginActivity.this);
        }

        @Override
        public void onFail(int step, String message) {
            hideLoading();
            ToastUtils.showToast(message);
        }

        @Override
        public void registerListener(int step, ValueHolder val) {
        }
    }


    private class AccountListCallback extends BaseLoginCallback {

        @Override
        public void onFail(int step, String message) {
            hideLoading();
            ToastUtils.showToast(message);
        }

        /**
         * Only a LoginDataHolder opens the chooser, and loading is hidden before the dialog shows.
         * Null accounts are skipped, and an empty list still opens the dialog.
         */
        @Override
        public void registerListener(int step, ValueHolder val) {
            if (!(val instanceof LoginDataHolder)) return;
            LoginDataHolder loginDataHolder = (LoginDataHolder) val;
            hideLoading();
            List<AccountHistoryDialog.HistoryAccount> accounts = new ArrayList<AccountHistoryDialog.HistoryAccount>();
            int len = loginDataHolder.getLoginData().getUserAccountCount();
            for (int i = 0; i < len; i++) {
                LoginData.UserAccount userAccount = loginDataHolder.getLoginData().getUserAccount(i);
                if (userAccount != null) {
                    accounts.add(new AccountHistoryDialog.HistoryAccount(userAccount.token, userAccount.loginTypeStr, userAccount.childNameList));
                }
            }
            showAccountChooser(loginDataHolder, accounts);
        }
    }


    private class VerifyRequiredCallback extends AccountListCallback {

        @Override
        public void onFail(int step, String message) {
            // The phone passed on is read from the field when the failure arrives, not the value
            // submitted with the login.
            if (step == AccountManager.CODE_UNREGISTERED) {
                hideLoading();
                String phone = phoneEdit.getText().toString();
                LoginValidateActivity.start(LoginActivity.this, phone);
            } else {
                hideLoading();
                ToastUtils.showToast(message);
            }
        }

    }

    /**
     * Keeps the authorization values so that a CODE_INVALID_CODE failure can open
     * ThirdLoginBindPhoneNumActivity with them; the uid is stored as openId.
     */
    private class ThirdBindCallback extends BaseLoginCallback {
        private final String openId;
        private final String accessToken;
        private final String unionId;
        private final String nickname;
        private final int platformType;


        ThirdBindCallback(int platFormType,
                          String uid, String accessToken,
                          String unionId, String nickName) {
            this.openId = uid;
            this.accessToken = accessToken;
            this.unionId = unionId;
            this.nickname = nickName;
            this.platformType = platFormType;

        }

        @Override
        public void onFail(int step, String message) {
            if (step == AccountManager.CODE_INVALID_CODE) {
                hideLoading();
                ThirdLoginBindPhoneNumActivity.start(LoginActivity.this, platformType, openId, accessToken, unionId, nickname);
            } else {
                hideLoading();
                ToastUtils.showToast(message);
            }
        }
    }

}
