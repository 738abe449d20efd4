/*
 * Handles the extra check for a login from a new device. The phone number arrives as an intent
 * extra. The VCodeButton requests an SMS code of type 3 for that number and reports a token back
 * through the listener callbacks. The submit button then sends the number, the typed code and that
 * token to AccountManager.loginWithTicket. The text watcher recolours the submit button as the
 * code passes the minimum-length test, and the click handler repeats that test before any request.
 * Callers enter through start, which puts the number under the "phoneNumber" key that initViews
 * reads.
 */
package com.evrodor.module.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

public class LoginValidateActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener,
        VCodeButton.VCodeTokenListener {
    private String phoneNumber;
    EditText codeInput;
    RoundRectTextView submitButton;
    VCodeButton vCodeButton;
    /**
     * Holds the latest token from the button's listener. It stays null until one arrives and is
     * set back to null when a token belongs to a different number.
     */
    private String vcodeToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bx);
        setTitle("新设备验证");
        initViews();
        setBackEnabled(true);
    }
    private void initViews() {
        codeInput = (EditText) findViewById(R.id.a91);
        submitButton = (RoundRectTextView) findViewById(R.id.a10);
        vCodeButton = (VCodeButton) findViewById(R.id.aoi);

        codeInput.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        vCodeButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        vCodeButton.setOnVcodeTokenListener(this);
        // If the extra is missing, phoneNumber is null and onTokenCached then always takes the
        // mismatch branch.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        vCodeButton.setCodeType(3);
    }

    @Override
    public void onTokenCached(String phone, String ticket) {
        // A cached token counts only when it was issued for this screen's number. Otherwise the
        // type-3 cache is cleared and the button reset, so a fresh code must be requested.
        if (phoneNumber != null && phoneNumber.equals(phone)) {
            vcodeToken = ticket;
        } else {
            // 短信验证码已发送，但号码已经变了。
            VerifyCodeManager.getInstance().clearCachedToken(3);
            vCodeButton.resetButton();
            vcodeToken = null;
        }
    }

    @Override
    public void onTokenUpdated(String ticket) {
        vcodeToken = ticket;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.aoi) {
            // 验证码获取
            vCodeButton.requestVCode(phoneNumber);
        } else if (view.getId() == R.id.a10) {
            // 提交
            String verifyCode = codeInput.getText().toString().trim();
            // This is the same length test as afterTextChanged, so a tap on the greyed button
            // still shows a toast and sends nothing.
            if (!StringUtils.isMinLength4(verifyCode)) {
                ToastUtils.showToast(R.string.g0);
                return;
            }
            showLoading();
            // Both callbacks hide the loading view. On success the baby-adding prompt is shown
            // first; on failure the server message is toasted.
            AccountManager.getInstance().loginWithTicket(phoneNumber, verifyCode, vcodeToken, new ResultCallback<Void>() {
                @Override
                public void onSuccess(int requestCode, Void data, boolean useCallback) {
                    AddBabyAdviseHelper.show(LoginValidateActivity.this);
                    hideLoading();
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    ToastUtils.showToast(errorMsg);
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = codeInput.getText().toString();
        // The colour only signals readiness; the button stays clickable either way.
        if (StringUtils.isMinLength4(code)) {
            submitButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
        } else {
            submitButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen, and CLEAR_TOP closes
     * activities above an existing instance in its task.
     */
    public static void start(Context context, String phoneNumber) {
        Intent intent = new Intent(context, LoginValidateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
