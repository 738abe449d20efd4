/*
 * Final step of a phone-based account logout. It shows the masked phone number, lets the user
 * request a verification code through a VCodeButton, and submits the typed code together with the
 * verify token to AccountManager.sendVerifyCode. The token arrives through the VCodeTokenListener
 * callbacks, either from a cached request when the button restores its countdown or from a new
 * request. setUserInfo supplies the phone and user type and must run before a code is requested.
 * The host context must be a BaseActivity, because submission casts it to show and hide loading;
 * on success the LogoutFinishListener is told.
 */
package com.evrodor.module.login.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.LinearLayout;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

public class LogoutFinishView extends LinearLayout implements View.OnClickListener, VCodeButton.VCodeTokenListener {

    private TextView phoneText;
    private EditText codeEdit;
    private VCodeButton vCodeButton;
    private RoundRectTextView submitButton;
    private int userType;
    private String phone;
    /**
     * Stays null until the VCodeButton reports a cached or newly received token; submission is
     * refused while it is null.
     */
    private String verifyToken;
    private LogoutFinishListener finishListener;

    public LogoutFinishView(Context context) {
        super(context);
        init();
    }

    public LogoutFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoutFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.r4, this);
        phoneText = (TextView) findViewById(R.id.a3x);
        submitButton = (RoundRectTextView) findViewById(R.id.a10);
        codeEdit = (EditText) findViewById(R.id.yq);
        // Colours submit e3 once the code passes isMinLength4 and c7 otherwise; this is only a
        // cue, since onClick checks the code again.
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isMinLength4(codeEdit.getText().toString())) {
                    submitButton.setRectColor(ContextCompat.getColor(getContext(), R.color.e3));
                } else {
                    submitButton.setRectColor(ContextCompat.getColor(getContext(), R.color.c7));
                }
            }
        });
        findViewById(R.id.dg).setOnClickListener(this);
        vCodeButton = (VCodeButton) findViewById(R.id.aoi);
        vCodeButton.setOnClickListener(this);
        // The token listener is registered before setCodeType because setCodeType restores any
        // cached token and reports it through onTokenCached at once. In the reverse order, that
        // token would not arrive until the view is attached.
        vCodeButton.setOnVcodeTokenListener(this);
        // Selects which cached token and countdown VerifyCodeManager uses for this button.
        vCodeButton.setCodeType(7);
        submitButton.setOnClickListener(this);
    }

    /**
     * Must run before the code button is tapped; otherwise requestVCode gets a null phone and
     * sendVerifyCode a user type of 0.
     */
    public void setUserInfo(int userType, String phone) {
        this.userType = userType;
        this.phone = phone;
        phoneText.setText(StringUtils.maskPhone(this.phone));
    }

    public void setLogoutFinishListener(LogoutFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aoi:
                // requestVCode disables the button until the request answers; the phone is
                // whatever setUserInfo stored.
                vCodeButton.requestVCode(phone);
                break;
            case R.id.dg:
                LoginRouter.openLogoutGuide(getContext());
                break;
            case R.id.a10:
                // The code length is checked before the token, so a short code is reported even
                // when no code was ever requested.
                if (!StringUtils.isMinLength4(codeEdit.getText().toString())) {
                    ToastUtils.showToast(R.string.g0);
                } else {
                    if (verifyToken == null) {
                        ToastUtils.showToast("请先获取验证码");
                    } else {
                        ((BaseActivity) getContext()).showLoading();
                        // Both callbacks hide the loading indicator. Success hides it before
                        // telling the listener; failure shows the returned message first.
                        AccountManager.getInstance().sendVerifyCode(userType, codeEdit.getText().toString(), verifyToken, new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(int resultCode, Void response, boolean byCache) {
                                ((BaseActivity) getContext()).hideLoading();
                                if (finishListener != null) {
                                    finishListener.onFinished();
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                ToastUtils.showToast(msg);
                                ((BaseActivity) getContext()).hideLoading();
                            }
                        });
                    }
                }
                break;
        }
    }


    /**
     * Called when the VCodeButton restores a cached token, in setCodeType or on attach; the phone
     * argument is not used here.
     */
    @Override
    public void onTokenCached(String phone, String token) {
        verifyToken = token;
    }

    @Override
    public void onTokenUpdated(String token) {
        verifyToken = token;
    }

    public interface LogoutFinishListener {
        void onFinished();
    }
}
