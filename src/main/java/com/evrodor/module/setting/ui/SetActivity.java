/*
 * Builds the settings screen. Each resume rebuilds the account-dependent rows from the current
 * AccountManager user. It also asks AccountManager whether to show the view held in logoutButton.
 * A single click handler picks the target by view id: reminder settings, setting or changing the
 * password, agreement and privacy web pages, about, the logout flows, privacy settings, sharing
 * and phone binding. The logout confirmation calls AccountManager.logout, and on both success and
 * failure it hides loading, calls onLogout on the app component and opens login. EventBus
 * registration lasts from onCreate to onDestroy, and activity results go on to ShareManager.
 */
package com.evrodor.module.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.route.SettingRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.login.ui.SetPwdActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.EventSetActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置中心
 */
@Route(path = "/setting/activity/setting_home")
public class SetActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Looked up again in initViews on every resume. Its visibility is set later, on the UI thread,
     * from the privacy agreement check in loadLogoutState.
     */
    private RoundRectTextView logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d7);
        setTitle(R.string.or);
        // Paired with the unregister in onDestroy. Registering here rather than in onResume keeps
        // it to once per instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are rebound on every resume, not only in onCreate. This way the password label and
        // phone row show changes made on screens opened from here, such as setting a password or
        // binding a phone.
        initViews();
        loadLogoutState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        findViewById(R.id.a9c).setOnClickListener(this);
        logoutButton = (RoundRectTextView) findViewById(R.id.wr);
        TextView modify = (TextView) findViewById(R.id.a9m);
        modify.setOnClickListener(this);
        // Third-party-auth accounts get neither the password entry nor the a9n view. Both
        // visibilities are set in each branch because this code runs again on every resume.
        if (AccountManager.getInstance().getUser().isThirdAuth()) {
            modify.setVisibility(View.GONE);
            findViewById(R.id.a9n).setVisibility(View.GONE);
        } else {
            modify.setVisibility(View.VISIBLE);
            findViewById(R.id.a9n).setVisibility(View.VISIBLE);
        }
        // The label follows hasSetPW, and onClick reads the same flag to choose between the
        // change-password and set-password screens, so the two stay in step.
        modify.setText(AccountManager.getInstance().getUser().hasSetPW() ? "修改密码" : "设置密码");
        findViewById(R.id.wt).setOnClickListener(this);
        findViewById(R.id.wq).setOnClickListener(this);
        findViewById(R.id.g).setOnClickListener(this);
        findViewById(R.id.yf).setOnClickListener(this);
        findViewById(R.id.nc).setOnClickListener(this);
        findViewById(R.id.dp).setOnClickListener(this);
        findViewById(R.id.ack).setOnClickListener(this);

        TextView phoneView = (TextView) findViewById(R.id.akq);
        View phoneLayout = findViewById(R.id.ams);
        // 绑定手机号按钮
        findViewById(R.id.ams).setOnClickListener(this);
        if (AccountManager.getInstance().getUser().isPhoneAuth()) {
            phoneView.setText(AccountManager.getInstance().getUser().getDisplayPhoneNumber());
            // This must come after the setOnClickListener call above, because setting a listener
            // makes a view clickable. It stops a verified number from opening phone binding.
            phoneLayout.setClickable(false);
            phoneView.setCompoundDrawables(null, null, null, null);
        } else {
            // An unverified user may still have a stored number. Only when that number is empty is
            // the placeholder string shown.
            if (TextUtils.isEmpty(AccountManager.getInstance().getUser().getPhoneNumber())) {
                phoneView.setText(R.string.dc);
            } else {
                phoneView.setText(AccountManager.getInstance().getUser().getDisplayPhoneNumber());
            }
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.hq);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // intrinsic size. A null drawable just leaves the end slot empty.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            phoneView.setCompoundDrawables(null, null, drawable, null);
            phoneLayout.setClickable(true);
        }
    }


    /**
     * Called on each resume with false as the last argument; the privacy menu click passes true
     * instead.
     */
    private void loadLogoutState() {
        AccountManager.getInstance().checkPrivacyAgreementUpdate(new ResultCallback<Boolean>() {

            private void handleVisibility(Boolean isShow) {
                logoutButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(int code, Boolean data, boolean fromNet) {
                // Posting through the view runs the visibility change on the UI thread, whichever
                // thread delivers the result.
                logoutButton.post(() -> handleVisibility(data));
            }

            @Override
            public void onFail(int code, String msg) {

            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.a9c) {
            Intent intent = new Intent(SetActivity.this, RemindSetActivity.class);
            startActivity(intent);
        } else if (i == R.id.a9m) {
            // Reads hasSetPW at click time, so it matches the label set by the latest initViews.
            if (AccountManager.getInstance().getUser().hasSetPW()) {
                // 修改密码
                LoginRouter.openModifyPassword(this);
            } else {
                // 设置密码
                SetPwdActivity.start((Context) this);
            }
        } else if (i == R.id.wt) {
            WebNavigator.openUrl(this, UserApi.getAgreementUrl(), getString(R.string.jp), false);
        } else if (i == R.id.wq) {
            WebNavigator.openUrl(this, UserApi.getPrivacyPolicyUrl(), getString(R.string.jn), false);
            // 菜单隐私入口
            AccountManager.getInstance().checkPrivacyAgreementUpdate(null, true);
        } else if (i == R.id.g) {
            Analytics.onEvent("about_c");
            SettingRouter.openAbout(this);
        } else if (i == R.id.yf) {
            LoginRouter.openLogout(this);
        } else if (i == R.id.nc) {
            IconTextDialog iconDialog = new IconTextDialog.ConfirmDialogBuilder(this)
                    .setTextRes(R.string.g8)
                    .setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            // Loading is shown before the request and hidden in both callbacks
                            // below.
                            showLoading();
                            AccountManager.getInstance().logout(new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(int code, Void data, boolean fromNet) {
                                    onLogoutResult(code, data, fromNet);
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    hideLoading();
                                    // The failure path runs the same steps as success: the app
                                    // component gets onLogout and the login screen opens.
                                    YeemiaoApp.getInstance().getAppComponent().onLogout();

                                    LoginRouter.openLogin(SetActivity.this);
                                }

                                private void onLogoutResult(int code, Void data, boolean fromNet) {
                                    hideLoading();
                                    YeemiaoApp.getInstance().getAppComponent().onLogout();

                                    LoginRouter.openLogin(SetActivity.this);
                                }
                            });
                            return super.onConfirm();
                        }
                    })
                    .build();
            iconDialog.show();
        } else if (i == R.id.dp) {
            SettingRouter.openPrivacySettings(SetActivity.this);
        } else if (i == R.id.ack) {
            WebNavigator.openUrl(this, "https://share.example/share/share.html", getString(R.string.ou), false);
        } else if (i == R.id.ams) {
            MoreRouter.openBindPhone(this, false);
        } else if (i == R.id.nb) {
            Intent intent = new Intent(SetActivity.this, EventSetActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this screen go on to ShareManager, so a share flow
        // that reports back through onActivityResult receives its result.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
