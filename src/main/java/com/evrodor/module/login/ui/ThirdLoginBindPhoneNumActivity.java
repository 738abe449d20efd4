/*
 * Lets a user who signed in through a third-party platform bind a phone number by entering it and
 * an SMS verification code. The platform credentials arrive as Intent extras written by start(). A
 * shared TextWatcher enables the code button and recolors the submit button as input changes, and
 * the VCodeButton callbacks keep the latest verification token. Submitting passes phone, code,
 * token and credentials to AccountManager.loginWithPhoneCode. Conflicts come back through
 * registerListener, where the user picks an account and the choice is written into the
 * LoginDataHolder; bindSuccess then decides in onDestroy whether a skip event is sent.
 */
package com.evrodor.module.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.IndexedValueHolder;
import com.evrodor.module.base.model.account.LoginDataHolder;
import com.evrodor.module.base.model.account.ValueHolder;
import com.evrodor.module.base.model.vo.LoginData;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.login.widget.AccountHistoryDialog;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginBindPhoneNumActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener, VCodeButton.VCodeTokenListener {
    /**
     * Stays -1 when the launching Intent carries no "platformType" extra.
     */
    private int platformType;
    private String accessToken;
    private String openId;
    private String unionId;
    private String nickName;

    private EditText phoneEditText;
    private EditText codeEditText;
    private RoundRectTextView submitButton;
    private VCodeButton vCodeButton;
    /**
     * Null until a VCodeButton callback supplies it, and passed unchanged to loginWithPhoneCode.
     */
    private String vcodeToken;
    /**
     * Set only in the success callback; onDestroy reads it to choose between the bind and skip
     * events.
     */
    private boolean bindSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df);
        setTitle(R.string.de);

        platformType = getIntent().getIntExtra("platformType", -1);
        accessToken = getIntent().getStringExtra("accessToken");
        openId = getIntent().getStringExtra("openId");
        unionId = getIntent().getStringExtra("unionId");
        nickName = getIntent().getStringExtra("nickName");

        phoneEditText = (EditText) findViewById(R.id.a4b);
        codeEditText = (EditText) findViewById(R.id.aoh);
        submitButton = (RoundRectTextView) findViewById(R.id.aec);
        vCodeButton = (VCodeButton) findViewById(R.id.aoi);
        TextView helpLink = (TextView) findViewById(R.id.aej);
        helpLink.setVisibility(View.VISIBLE);
        HelpLinkUtils.showNoSmsHelp(this, helpLink);

        vCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Both fields share this watcher, so an edit in either one re-evaluates both buttons in
        // afterTextChanged.
        phoneEditText.addTextChangedListener(this);
        codeEditText.addTextChangedListener(this);

        vCodeButton.setOnVcodeTokenListener(this);
        vCodeButton.setCodeType(1);

        setBackEnabled(false);
    }

    @Override
    public void onTokenCached(String phone, String vcodeToken) {
        // setText fires afterTextChanged, so a restored phone number also refreshes the button
        // states.
        phoneEditText.setText(phone);
        this.vcodeToken = vcodeToken;
    }

    @Override
    public void onTokenUpdated(String vcodeToken) {
        this.vcodeToken = vcodeToken;
    }

    @Override
    public void onClick(View v) {
        // The phone length check runs before the branch, so both the code button and the submit
        // button need a valid phone; here the text is trimmed first.
        String phone = phoneEditText.getText().toString().trim();
        if (!StringUtils.isPhoneLength(phone)) {
            ToastUtils.showToast(R.string.fy);
            return;
        }
        int vID = v.getId();
        if (vID == R.id.aoi) {

            vCodeButton.requestVCode(phone);

        } else if (vID == R.id.aec) {
            // The code is not trimmed before its minimum-length check.
            final String vcode = codeEditText.getText().toString();
            if (!StringUtils.isMinLength4(vcode)) {
                ToastUtils.showToast(R.string.g0);
                return;
            }
            // Each callback that ends the request hides this loading state again: onSuccess,
            // onFail, and registerListener when it gets a LoginDataHolder.
            showLoading();
            //绑定手机号
            AccountManager.getInstance().loginWithPhoneCode(phone, vcode, vcodeToken, platformType, accessToken, openId, unionId, nickName, new IndexedValueHolder() {
                @Override
                public void onSuccess(int what, Object data, boolean fromCache) {
                    handleSuccess(what, (Void) data, fromCache);
                }

                // Ignores data and fromCache; the user details for the event are read from
                // AccountManager once the login has finished.
                public void handleSuccess(int what, Void data, boolean fromCache) {
                    EventBuilder.create("mobile_bind_success").withLoginPlat(AccountManager.getInstance().getUser().getRegisterTypeName())
                            .withMbNumber(AccountManager.getInstance().getUser().getPhoneNumber()).send();
                    ThirdLoginBindPhoneNumActivity.this.hideLoading();
                    // Set before the next screen is shown, so that onDestroy sends no skip event
                    // after a successful bind.
                    bindSuccess = true;
                    AddBabyAdviseHelper.show(ThirdLoginBindPhoneNumActivity.this);

                }

                @Override
                public void onFail(int what, String message) {
                    ThirdLoginBindPhoneNumActivity.this.hideLoading();
                    ToastUtils.showToast(message);
                }

                @Override
                public void registerListener(int id, ValueHolder v) {
                    // Holders of any other type are ignored here.
                    if (v instanceof LoginDataHolder) {
                        ThirdLoginBindPhoneNumActivity.this.hideLoading();
                        final LoginDataHolder holder = (LoginDataHolder) v;
                        final LoginData loginData = holder.getLoginData();
                        // One account leads to a confirm dialog for that token; zero or several
                        // accounts lead to the selector, which for zero gets an empty list.
                        int size = loginData.getUserAccountCount();
                        if (size == 1) {
                            LoginData.UserAccount account = loginData.getUserAccount(0);
                            // 冲突
                            showConflictDialog(holder, account.token);
                        } else {
                            List<AccountHistoryDialog.HistoryAccount> accounts = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                LoginData.UserAccount account = loginData.getUserAccount(i);
                                // Null entries are skipped, so the list can be shorter than size.
                                if (account != null) {
                                    accounts.add(new AccountHistoryDialog.HistoryAccount(account.token, account.loginTypeStr, account.childNameList));
                                }
                            }
                            // 冲突
                            showAccountSelector(holder, accounts);
                        }
                    }

                }
            });

        }
    }

    /**
     * Cancelling writes nothing to the holder, so the pending login gets no account value.
     */
    private void showConflictDialog(final LoginDataHolder holder, final String token) {
        IconTextDialog.present(ThirdLoginBindPhoneNumActivity.this, "该手机号已被注册，确定绑定当前账号?", "确定", "取消", new DialogListener.DialogCallback() {
            @Override
            public boolean onConfirm() {

                showLoading();
                String phone = phoneEditText.getText().toString().trim();
                // Writing the token into the holder is how the confirmed account is handed back to
                // the pending login request.
                holder.setValue(token);
                // The dialog's default confirm result is returned unchanged.
                return super.onConfirm();
            }
        });
    }

    /**
     * Each HistoryAccount passed in was built from an account's token, login type string and child
     * name list.
     */
    private void showAccountSelector(final LoginDataHolder holder, List<AccountHistoryDialog.HistoryAccount> accounts) {
        AccountHistoryDialog historyDialog = new AccountHistoryDialog(this, accounts);
        historyDialog.showDialog(new AccountHistoryDialog.OnAccountSelectListener() {
            @Override
            public void onSelected(AccountHistoryDialog.HistoryAccount historyAccount) {
                if (historyAccount != null) {
                    showLoading();
                    // The selected entry's phone value is handed back through the holder, after
                    // loading is shown again.
                    holder.setValue(historyAccount.phone);
                } else {
                    // With no entry selected, the holder gets no value and only a toast appears.
                    ToastUtils.showToast("请选择账号");
                }
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any teardown before a successful bind counts as a skip and sends that event with the
        // current user's platform name and phone.
        if (!bindSuccess) {
            EventBuilder.create("mobile_bind_skip").withLoginPlat(AccountManager.getInstance().getUser().getRegisterTypeName())
                    .withMbNumber(AccountManager.getInstance().getUser().getPhoneNumber()).send();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after edits to either field and checks both values on every call.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String phone = phoneEditText.getText().toString();
        String vcode = codeEditText.getText().toString();
        if (!StringUtils.isPhoneLength(phone)) {
            vCodeButton.setVCodeClickEnable(false);
        } else {
            // While a countdown runs, the code button is not re-enabled, even when the phone
            // length becomes valid.
            if (!vCodeButton.isCounting()) {
                vCodeButton.setVCodeClickEnable(true);
            }
        }

        // Only the color changes here; the click handler still checks both values on submit.
        if (StringUtils.isPhoneLength(phone) && StringUtils.isMinLength4(vcode)) {
            submitButton.setRectColor(ContextCompat.getColor(this, R.color.e0));
        } else {
            submitButton.setRectColor(ContextCompat.getColor(this, R.color.c7));
        }
    }

    /**
     * The extra keys must match the ones read in onCreate, or those fields stay null or -1.
     */
    public static void start(Activity activity, int platformType, String accessToken, String openId, String unionId, String nickName) {
        Intent intent = new Intent(activity, ThirdLoginBindPhoneNumActivity.class);
        intent.putExtra("platformType", platformType);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("openId", openId);
        intent.putExtra("unionId", unionId);
        intent.putExtra("nickName", nickName);
        activity.startActivity(intent);
    }
}
