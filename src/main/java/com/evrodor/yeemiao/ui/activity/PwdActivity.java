/*
 * Base screen for setting a password after phone verification. Page 0 of the ViewAnimator takes a
 * phone number and a validation code, and page 1 takes a password. Subclasses decide what next and
 * finish do through onNext and onComplete, and which kind of code to request through getVCodeType.
 * Code requests go through PhoneVCodeGenerator, whose wait time drives a one-second countdown on
 * the code button, and onResume restores a cached phone number, token and remaining wait for the
 * same code type. phoneNumber is captured when next is pressed and reused by onComplete, so next
 * must come before finish.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.PhoneVCodeGenerator;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

/**
 * 带有密码设置的界面的基类
 */
public abstract class PwdActivity extends ActionBarActivity implements View.OnClickListener {

    @BindView(R.id.register_username) EditText pnumInput; // 用户名输入框
    @BindView(R.id.register_password) EditText passInput; // 密码输入框
    @BindView(R.id.register_validate_code) EditText valCodeInput; // 验证码输入框
    @BindView(R.id.va) ViewAnimator viewAnimator; // 验证码/密码页切换
    @BindView(R.id.next_btn) RoundRectTextView nextBtn; // 下一步按钮
    @BindView(R.id.finish_btn) RoundRectTextView finishBtn; // 完成按钮
    @BindView(R.id.validate_code_btn) RoundRectTextView vCodeBtn; // 获取验证码按钮
    @BindView(R.id.agreement_label) View agreeBtn; // 用户协议链接


    private String phoneNumber; // 手机号
    private String vCodeToken; // 验证码标识

    /**
     * Seconds left before another code may be requested; shared by the countdown runnable,
     * onResume and the generator callback.
     */
    private long waitSeconds = 60;

    /**
     * Each run either shows the remaining seconds, for example "3s", on the disabled button and
     * reposts itself a second later, or enables the button when none are left; then it decrements.
     * Starting at 3, the button shows 3s, 2s and 1s, and on the fourth run it is enabled with the
     * get-again text.
     */
    private Runnable waitTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitSeconds <= 0) {
                setVCodeBtnEnable(true, R.string.get_validate_code_again);
                waitSeconds = 60;
            } else {
                setVCodeBtnEnable(false, String.format("%ds", waitSeconds));
                // Reposting stops once the activity is finishing; onStop and onDestroy also remove
                // any pending run.
                if (!isFinishing()) {
                    postDelayed(waitTimeRunnable, 1000);
                }
            }
            waitSeconds--;
        }
    };


    /**
     * Receives the phone, the trimmed code and the token from the last code request, which is null
     * if none has been received; it is called only after both phone and code pass validation.
     */
    protected abstract void onNext(String phone, String vcode, String token);

    /**
     * Receives the phone captured when next was pressed and a password that passed
     * validatePassword.
     */
    protected abstract void onComplete(String phone, String password);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        initUI();
    }

    protected abstract int getVCodeType();

    private void initUI() {
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cached request of the same type means a countdown may still be running from an earlier
        // visit. Its remaining wait, clamped at 0, restarts the countdown, and a wait of 0 enables
        // the button on the first tick.
        PhoneVCodeGenerator.Data cacheData = PhoneVCodeGenerator.getDefault().getCacheVCode(getVCodeType());
        if (cacheData != null) {
            long waitTime = cacheData.getWaitTime();
            pnumInput.setText(cacheData.phoneNumber);
            this.waitSeconds = waitTime > 0 ? waitTime : 0;
            this.vCodeToken = cacheData.token;
            startCountDown();
        } else {
            setVCodeBtnEnable(true, R.string.get_validate_code);
            waitSeconds = 60;
        }

    }

    @Override
    @OnClick({R.id.validate_code_btn, R.id.next_btn, R.id.finish_btn, R.id.agreement_label})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.validate_code_btn: // 获取验证码
                getValidateCode();
                break;
            case R.id.next_btn: // 下一步，设置密码界面
                // 检测手机号和验证码的正确性
                phoneNumber = pnumInput.getText().toString();
                String vCode = valCodeInput.getText().toString().trim();
                if (StringUtils.validatePhoneNumber(phoneNumber) && StringUtils.validateCode(vCode)) {
                    onNext(phoneNumber, vCode, vCodeToken);
                }
                break;
            case R.id.finish_btn: // 完成注册，设置好密码
                String password = passInput.getText().toString();

                if (StringUtils.validatePassword(password)) {
                    nextBtn.setClickable(false);
                    onComplete(phoneNumber, password);
                }
                break;
            case R.id.agreement_label: // 用户协议
                // Opens the agreement page bundled in the app's assets.
                WebActivity.launch(this, "file:///android_asset/agreement/User_Agreement.html", getString(R.string.user_agreement), "");
                break;
        }
    }

    @OnTextChanged({R.id.register_username, R.id.register_password, R.id.register_validate_code})
    public void afterTextChanged(Editable s) {
        if (viewAnimator.getDisplayedChild() == 0) { // 0 为验证码显示窗口， 1 为密码显示窗口

            String pNum = pnumInput.getText().toString();
            String vCode = valCodeInput.getText().toString();

            // This only recolours the button as a hint, calling the validators with false unlike
            // the click handlers; a click still runs the full check.
            if (StringUtils.validatePhoneNumber(pNum, false) && StringUtils.validateCode(vCode, false)) {
                nextBtn.setRectColor(getResources().getColor(R.color.blue_theme));
            } else {
                nextBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
            }
        } else {
            String pass = passInput.getText().toString();
            if (StringUtils.validatePassword(pass, false)) {
                finishBtn.setRectColor(getResources().getColor(R.color.blue_theme));
            } else {
                finishBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
            }
        }
    }


    /**
     * An invalid phone sends no request. Otherwise the button stays disabled until a callback
     * arrives: waitTime starts the countdown, complete stores the token that onNext will use, and
     * error or frequently enable the button again.
     */
    private void getValidateCode() {
        String phoneNum = pnumInput.getText().toString().trim();
        if (StringUtils.validatePhoneNumber(phoneNum)) {
            vCodeBtn.setEnabled(false);
            PhoneVCodeGenerator.getDefault().getValidateCode(this, phoneNum, getVCodeType(), new PhoneVCodeGenerator.ValidateCodeListener() {
                @Override
                public void waitTime(long wait) {
                    waitSeconds = wait;
                    startCountDown();
                }

                @Override
                public void error() {
                    vCodeBtn.setEnabled(true);
                }

                @Override
                public void complete(String vcodeToken) {
                    vCodeToken = vcodeToken;
                    vCodeBtn.setEnabled(true);
                }

                @Override
                public void frequently() {
                    ToastMaster.shortToast("请求验证码过于频繁，请稍后在试");
                    vCodeBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Removing first keeps at most one runnable queued, so repeated starts do not make the
     * countdown run faster.
     */
    private void startCountDown() {
        removeCallbacks(waitTimeRunnable);
        post(waitTimeRunnable);
    }

    private void stopCountDown() {
        removeCallbacks(waitTimeRunnable);
    }

    private void setVCodeBtnEnable(boolean btnEnable, int text) {
        setVCodeBtnEnable(btnEnable, getString(text));
    }

    /**
     * Enabled means theme-blue text and border, disabled means gray; the text is set in both
     * cases.
     */
    private void setVCodeBtnEnable(boolean btnEnable, String text) {
        vCodeBtn.setEnabled(btnEnable);
        vCodeBtn.setClickable(btnEnable);
        if (btnEnable) {
            vCodeBtn.setText(text);
            vCodeBtn.setTextColor(getResources().getColor(R.color.blue_theme));
            vCodeBtn.setBorderColor(getResources().getColor(R.color.blue_theme));
        } else {
            vCodeBtn.setText(text);
            vCodeBtn.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
            vCodeBtn.setBorderColor(getResources().getColor(R.color.gray_d8d8d8));
        }
    }

    /**
     * Pending ticks are dropped when the screen stops, and onResume restarts them from the cached
     * wait.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountDown();
    }
}
