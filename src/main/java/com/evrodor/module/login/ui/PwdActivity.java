/*
 * Drives a two-step phone form that subclasses share. Step 0, child 0 of the ViewAnimator,
 * collects a phone number and a verification code; step 1 collects a new password. The next button
 * checks step 0 and passes it to submitVerification, which in both subclasses here switches the
 * animator to child 1 once the server answers with data. The submit button passes the phone saved
 * at step 0 and the password to submitNewPassword. A single afterTextChanged serves all three
 * inputs and recolours the buttons for the step on screen, while the code button reports tokens
 * back through onTokenCached and onTokenUpdated.
 */
package com.evrodor.module.login.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.login.widget.PassInput;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

/**
 * Subclasses supply the code type for the code button and both network steps; the view fields are
 * package-visible so subclasses can relabel buttons, show or hide the agreement and move the
 * animator.
 */
public abstract class PwdActivity extends ActionBarActivity implements
        TextWatcher, View.OnClickListener, PassInput.PassInputListener,
        VCodeButton.VCodeTokenListener {

    EditText phoneInput;
    PassInput passInput;
    TextView strengthView;
    EditText vcodeInput;
    RoundRectTextView nextButton;
    RoundRectTextView submitButton;
    VCodeButton vcodeButton;
    /**
     * Copied from the phone field only when step 0 passes its checks, then reused at step 1, so
     * later edits to the field do not change the number sent with the password.
     */
    private String phoneNumber;
    /**
     * Latest token from the code button, either cached or freshly issued; it stays null until one
     * arrives and is passed to submitVerification as it is.
     */
    private String vcodeToken;

    CheckBox agreementCheckBox;
    View agreementLayout;
    ViewAnimator stepAnimator;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cr);
        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.a90);
        passInput = (PassInput) findViewById(R.id.a8z);
        strengthView = (TextView) findViewById(R.id.a3a);
        vcodeInput = (EditText) findViewById(R.id.a91);
        stepAnimator = (ViewAnimator) findViewById(R.id.anq);
        nextButton = (RoundRectTextView) findViewById(R.id.a10);
        submitButton = (RoundRectTextView) findViewById(R.id.oq);
        vcodeButton = (VCodeButton) findViewById(R.id.aoi);
        agreementLayout = findViewById(R.id.anm);
        agreementCheckBox = (CheckBox) findViewById(R.id.amw);

        TextView helpV = (TextView)findViewById(R.id.aej);
        helpV.setVisibility(View.VISIBLE);
        HelpLinkUtils.showNoSmsHelp(this, helpV);

        vcodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.anj).setOnClickListener(this);
        findViewById(R.id.a52).setOnClickListener(this);

        // Only a change to checked logs an event; the checked state itself is read later, on the
        // next click.
        agreementCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked){
                Analytics.onEvent("zhuce_tongyizhucexieyi_c");
            }
        });


        // All three inputs report to this activity's afterTextChanged, which branches on the step
        // being shown.
        vcodeInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        passInput.setTextChangeListener(this);
        vcodeButton.setOnVcodeTokenListener(this);
        // The code type decides which kind of code the button requests; each subclass returns a
        // fixed value.
        vcodeButton.setCodeType(getCodeType());
    }

    @Override
    public void onTokenCached(String phone, String vcodeToken) {
        // A cached token arrives with the phone it belongs to, so the field is refilled to match;
        // setText also fires afterTextChanged, which turns the code button back on when the number
        // passes the length check and no countdown runs.
        phoneInput.setText(phone);
        this.vcodeToken = vcodeToken;
    }

    @Override
    public void onTokenUpdated(String token) {
        vcodeToken = token;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aoi) {
            sendVcode();
        } else if (id == R.id.a10) {
            // The checks run in order: phone length, then trimmed code length, then agreement.
            // Each failure shows its own toast and stops at that point.
            phoneNumber = phoneInput.getText().toString();
            String vcode = vcodeInput.getText().toString().trim();
            if (!StringUtils.isPhoneLength(phoneNumber)) {
                ToastUtils.showToast(R.string.fy);
                return;
            }
            if (!StringUtils.isMinLength4(vcode)) {
                ToastUtils.showToast(R.string.g0);
                return;
            }
            // The checkbox only counts while its layout is visible; RegisterActivity shows it and
            // ResetPwdActivity hides it.
            if (agreementLayout.getVisibility() == View.VISIBLE && !agreementCheckBox.isChecked()){
                ToastUtils.showToast(R.string.du);
                return;
            }
            submitVerification(phoneNumber, vcode, vcodeToken);
        } else if (id == R.id.oq) {
            // A weak password is refused here, although the submit button's colour depends only on
            // length.
            PassInput.PasswordStrength ps = passInput.checkStrength();
            if (ps.isWeak()) {
                ToastUtils.showToast(R.string.fw);
                return;
            }
            String password = passInput.getText().toString();
            nextButton.setClickable(false);
            // Sends phoneNumber as saved at step 0, not the current text of the phone field.
            submitNewPassword(phoneNumber, password);
        } else if (id == R.id.anj) {
            WebNavigator.openWebPage(this, UserApi.getAgreementUrl(), getString(R.string.jp), false);
        } else if (id == R.id.a52) {
            WebNavigator.openWebPage(this, UserApi.getPrivacyPolicyUrl(), getString(R.string.jn), false);
        }
    }

    /**
     * Overridable so subclasses can add tracking; the trimmed number must pass the length check
     * before the button is asked for a code.
     */
    protected void sendVcode() {
        String phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isPhoneLength(phone)) {
            ToastUtils.showToast(R.string.fy);
            return;
        }
        vcodeButton.requestVCode(phone);
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onVcodeSent(String phone) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Child 0 is the phone-and-code step; any other index is taken as the password step.
        if (stepAnimator.getDisplayedChild() == 0) {
            String phone = phoneInput.getText().toString();
            String vcode = vcodeInput.getText().toString();
            // phone
            if (!StringUtils.isPhoneLength(phone)) {
                // An invalid number disables the code button even during a countdown. A valid one
                // turns it back on only when no countdown is running, so a running countdown keeps
                // control of the button.
                vcodeButton.setVCodeClickEnable(false);
            } else if (!vcodeButton.isCounting()) {
                vcodeButton.setVCodeClickEnable(true);
            }
            // next btn
            if (StringUtils.isPhoneLength(phone)
                    && StringUtils.isMinLength4(vcode)) {
                // The next button only changes colour here; it stays clickable, and onClick
                // repeats the checks.
                nextButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
            } else {
                nextButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
            }
        } else {
            // password length
            String password = passInput.getText().toString();
            if (StringUtils.isPasswordLength(password)) {
                submitButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
            } else {
                submitButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
            }
            // An empty password hides the strength line and skips the strength check.
            if (TextUtils.isEmpty(password)) {
                strengthView.setVisibility(View.GONE);
                return;
            }
            // password strength
            PassInput.PasswordStrength ps = passInput.checkStrength();
            if (ps.isWeak()) {
                String pass = "密码安全强度: 弱  " + ps.getDescription();
                // Characters 0 to 9 cover the label, colon, space and the one-character rating, so
                // only that prefix is coloured and the description after the two spaces keeps the
                // default colour.
                SpannableString spannable = new SpanBuilder(this).text(pass)
                        .setColorResRange(R.color.df, 0, 9).build();
                strengthView.setText(spannable);
                strengthView.setVisibility(View.VISIBLE);
            } else if (ps.isMedium()) {
                String pass = "密码安全强度: 中  " + ps.getDescription();
                SpannableString spannable = new SpanBuilder(this).text(pass)
                        .setForegroundColor(0xffffb243, 0, 9).build();
                strengthView.setText(spannable);
                strengthView.setVisibility(View.VISIBLE);
            } else {
                // Any strength that is neither weak nor medium clears and hides the line.
                strengthView.setText("");
                strengthView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    protected abstract int getCodeType();

    protected abstract void submitVerification(String phone, String vcode,
                                               String vcodeToken);

    protected abstract void submitNewPassword(String phone, String password);
}
