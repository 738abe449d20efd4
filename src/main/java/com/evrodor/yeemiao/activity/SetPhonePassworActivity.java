/*
 * Runs a two-step flow that either registers a phone account or resets its password, chosen by the
 * SET_TYPE extra. Step one requests a code through VerifyCodeManager, then trades phone, code and
 * vCodeToken for a server token, and on success the ViewAnimator shows its second child. Step two
 * sends phone, new password and that token. Registration then stores the user and opens
 * MainActivity, while a reset opens LoginActivity. The watcher classes tint the buttons as fields
 * change, and WaitTimeRunnable drives the code button's countdown through the shared handler and
 * waitSeconds field.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.GetRegisterTokenResponse;
import com.evrodor.yeemiao.model.api.response.GetRestPassTokenResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.RegisterResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.manager.VerifyCodeManager;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;

public class SetPhonePassworActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Intent extra key holding REGISTER or RESET; onCreate falls back to REGISTER when it is
     * absent.
     */
    private static final String SET_TYPE = "SET_TYPE";
    ViewAnimator viewAnimator;
    EditText pnumInput;
    EditText passInput;
    RoundRectTextView vCodeBtn;
    EditText valCodeInput;
    RoundRectTextView nextBtn;
    RoundRectTextView finishBtn;
    /**
     * Token from the latest code request or from a restored pending record; step one sends it
     * together with the typed code.
     */
    String vCodeToken;
    /**
     * Step-one result: registerToken in registration mode, resetPasswordToken in reset mode. Both
     * step-two requests need it.
     */
    String token;
    VerifyCodeManager generator;
    private View agreeBtn;
    private static final int REGISTER = 0;
    private static final int RESET = 1;
    /**
     * Only REGISTER is ever tested, so any other value, RESET included, takes the reset branches.
     */
    private int mSetType = REGISTER;
    /**
     * Captured when the next button is pressed, so step two sends the number that was verified
     * even if the field changes afterwards.
     */
    String phoneNumber;
    /**
     * Built during construction; the watchers only read views when text changes, which happens
     * after initUI has assigned them.
     */
    private TextWatcher phoneNumWatcher = new PhoneNumberWatcher(this);
    private TextWatcher passwordWatcher = new PasswordWatcher(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone_password);
        mSetType = getIntent().getIntExtra(SET_TYPE, REGISTER);
        initUI();
    }


    private void initUI() {
        viewAnimator = (ViewAnimator) findViewById(R.id.va);
        pnumInput = (EditText) findViewById(R.id.register_username);
        passInput = (EditText) findViewById(R.id.register_password);
       vCodeBtn = (RoundRectTextView) findViewById(R.id.validate_code_btn);
        valCodeInput = (EditText) findViewById(R.id.register_validate_code);
        nextBtn = (RoundRectTextView) findViewById(R.id.next_btn);
        finishBtn = (RoundRectTextView) findViewById(R.id.finish_btn);
        agreeBtn = findViewById(R.id.agreement_label);
        // Registration shows the agreement link and labels the final button Finish; reset hides
        // the link and labels it Reset.
        if (mSetType == REGISTER) {
            setTitle(R.string.register);
            agreeBtn.setVisibility(View.VISIBLE);
            finishBtn.setText(R.string.finish);
        } else {
            setTitle(R.string.reset_password);
            agreeBtn.setVisibility(View.GONE);
            finishBtn.setText(R.string.reset);
        }
        pnumInput.addTextChangedListener(phoneNumWatcher);
        // The same watcher goes on both fields because the next button's color depends on both
        // values.
        valCodeInput.addTextChangedListener(phoneNumWatcher);
        passInput.addTextChangedListener(passwordWatcher);

        nextBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        vCodeBtn.setOnClickListener(this);
        generator = VerifyCodeManager.getInstance();
        // 验证码类型：注册为 0，重置密码为 2
        int type = mSetType == REGISTER ? 0 : 2;
        VerifyCodeManager.VerifyCodeRecord record = generator.getRecord(type);
        if (record != null) {
            // When an earlier code request of this type is still cooling down, restore its phone
            // number, token and remaining seconds and resume the countdown, so the button stays
            // locked for the time left.
            if (record.getWaitSeconds() > 0) {
                pnumInput.setText(record.phoneNumber);
                waitSeconds = record.getWaitSeconds();
                vCodeToken = record.token;
                startCountDown();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.validate_code_btn:// 获取验证码
                getValidateCode();
                break;
            case R.id.next_btn:// 提交验证码
                phoneNumber = pnumInput.getText().toString();
                String code = valCodeInput.getText().toString().trim();
                // Both checks must pass before any request. Only the code is trimmed, so the phone
                // number is stored and sent as typed.
                if (InputValidator.checkPhoneNumber(phoneNumber) && InputValidator.checkValidateCode(code)) {
                    if (mSetType == REGISTER) {// 注册触发的事件
                        ApiRequests.requestRegisterToken(this, phoneNumber, code, vCodeToken, new ApiCallback<GetRegisterTokenResponse>() {
                            @Override
                            public void onSuccess(GetRegisterTokenResponse response) {
                                // Null data leaves the screen on step one with token unchanged.
                                if (response.getData() != null) {
                                    token = response.getData().registerToken;
                                    // Shows the animator's second child, where the password is
                                    // entered.
                                    viewAnimator.setDisplayedChild(1);
                                }
                            }
                        });

                    } else {// 重置密码触发的事件
                        ApiRequests.requestResetPasswordToken(this, phoneNumber, code, vCodeToken, new ApiCallback<GetRestPassTokenResponse>() {
                            @Override
                            public void onSuccess(GetRestPassTokenResponse response) {
                                if (response.getData() != null) {
                                    token = response.getData().resetPasswordToken;
                                    viewAnimator.setDisplayedChild(1);
                                }
                            }
                        });
                    }

                }

                break;
            case R.id.agreement_label: // 跳转到用户协议的界面
                WebActivity.launch(this,"file:///android_asset/agreement/User_Agreement.html", getString(R.string.user_agreement), "");
                break;
            case R.id.finish_btn:
                String password = passInput.getText().toString();
                if (InputValidator.checkPassword(password)) {
                    nextBtn.setClickable(false);
                    if (mSetType == REGISTER) {
                        // Uses phoneNumber and token saved in step one, so this request depends on
                        // step one having succeeded.
                        ApiRequests.register(this, phoneNumber, password, token, new ApiCallback<RegisterResponse>() {

                            @Override
                            public void onSuccess(RegisterResponse response) {
                                if (response.getData() != null) {
                                    // Stores the user id, phone number and login token before
                                    // MainActivity starts, so they are in place for the next
                                    // screen.
                                    mUser.storeUserId(response.getData().userId);
                                    mUser.storePhoneNumber(phoneNumber);
                                    mUser.storeToken(response.getData().token);
                                    // Clears the registration-type record so a later visit does
                                    // not restore its countdown or token.
                                    generator.clearRecord(0);
                                    ToastUtils.showToastRes(R.string.register_success);
                                    Intent it = new Intent(SetPhonePassworActivity.this, MainActivity.class);
                                    startActivity(it);
                                    finish();

                                }

                            }

                        });
                    } else {
                        ApiRequests.resetPassword(this, phoneNumber, password, token, new ApiCallback<NullDataResponse>() {
                            @Override
                            public void onSuccess(NullDataResponse response) {
                                // Clears the reset-type record, matching the type 2 used for the
                                // request.
                                generator.clearRecord(2);
                                Intent it = new Intent(SetPhonePassworActivity.this, LoginActivity.class);
                                startActivity(it);
                                finish();
                            }
                        });
                    }

                }
                break;

            default:
                break;
        }

    }


    /**
     * 获取验证码。
     */
    private void getValidateCode() {
        String phone = pnumInput.getText().toString().trim();
        if (InputValidator.checkPhoneNumber(phone)) {
            // Disabled until a callback arrives; frequently, error and complete re-enable it, and
            // waitTime hands control to the countdown.
            vCodeBtn.setEnabled(false);
            int type = mSetType == REGISTER ? 0 : 2;
            generator.requestValidateCode(this, phone, type, new VerifyCodeManager.VerifyCodeCallback() {
                @Override
                public void waitTime(long seconds) {
                    // Stores the cooldown reported for this request and restarts the countdown,
                    // which keeps the button locked until it reaches zero.
                    waitSeconds = seconds;
                    startCountDown();
                }

                @Override
                public void frequently() {
                    ToastUtils.showToast("请求验证码过于频繁，请稍后在试");
                    vCodeBtn.setEnabled(true);
                }

                @Override
                public void error() {
                    vCodeBtn.setEnabled(true);
                }

                @Override
                public void complete(String vcodetoken) {
                    // Replaces any restored token; step one sends this value with the code.
                    vCodeToken = vcodetoken;
                    vCodeBtn.setEnabled(true);
                }
            });
        }

    }

    /**
     * Tied to the main looper so countdown ticks touch views on the UI thread; being static, it is
     * shared by every instance.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the code button's countdown; WaitTimeRunnable decrements it and resets it to
     * 60 when it reaches zero.
     */
    long waitSeconds = 60;
    Runnable waitTimeRunnable = new WaitTimeRunnable(this);

    /**
     * Removing before posting keeps a single chain of ticks. Calling this from both initUI and
     * waitTime therefore does not make the countdown run twice as fast.
     */
    final void startCountDown() {
        handler.removeCallbacks(waitTimeRunnable);
        handler.post(waitTimeRunnable);
    }


    /**
     * 设置验证码按钮的显示样式。
     *
     * @param enabled   是否可点击。
     * @param textResId 显示文字的资源 ID。
     */
    void setVCodeBtnEnable(boolean enabled, int textResId) {
        setVCodeBtnEnable(enabled, getString(textResId));
    }

    /**
     * Sets enabled and clickable together and always applies the text. Only the colors differ:
     * blue text and border when enabled, gray text and a lighter gray border when disabled.
     */
    void setVCodeBtnEnable(boolean enabled, String text) {
        vCodeBtn.setEnabled(enabled);
        vCodeBtn.setClickable(enabled);
        if (enabled) {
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
     * Opens the screen in registration mode.
     */
    public static void launchSetPhonePassword(Context context) {
        Intent it = new Intent(context, SetPhonePassworActivity.class);
        it.putExtra(SET_TYPE, REGISTER);
        context.startActivity(it);
    }

    /**
     * Opens the screen in password-reset mode.
     */
    public static void launchResetPhonePassword(Context context) {
        Intent it = new Intent(context, SetPhonePassworActivity.class);
        it.putExtra(SET_TYPE, RESET);
        context.startActivity(it);
    }


}
