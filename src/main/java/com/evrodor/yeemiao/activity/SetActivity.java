/*
 * Settings screen that links to account, reminder, feedback, legal and upgrade pages, shows the
 * user's nickname, phone state and app version, and handles logout and a support call. onCreate
 * registers clicks and sets the version label once. onResume re-reads user info each time the
 * screen returns, so changes made in the nickname or bind-phone screens show up. onClick
 * dispatches on the clicked view's id, and several rows share this activity as their listener.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.CheckVersionResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.widget.ConfirmDialog;
import com.evrodor.yeemiao.widget.UpgradeDialog;

/**
 * 设置页
 */
public class SetActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Bundled asset page opened in WebActivity for the legal statement row.
     */
    private String DEFAULT_EXCHANGE_PAGE = "file:///android_asset/agreement/User_Agreement.html";
    private TextView version;
    private TextView unick;
    private TextView pnum;
    private View pnum_item;
    private TextView cTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setTitle(R.string.setting);

        findViewById(R.id.user_info).setOnClickListener(this);
        findViewById(R.id.reset_pass).setOnClickListener(this);
        findViewById(R.id.remind_set).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.legal_statement).setOnClickListener(this);
        findViewById(R.id.upgrade).setOnClickListener(this);
        findViewById(R.id.exit_btn).setOnClickListener(this);

        version = (TextView) findViewById(R.id.tv_version);
        unick = (TextView) findViewById(R.id.tv_user_nick);
        pnum_item = findViewById(R.id.pnum);
        pnum = (TextView) findViewById(R.id.tv_pnum);
        cTel = (TextView) findViewById(R.id.c_tel);
        cTel.setText("400-555-0100");
        // setFlags replaces every paint flag with only the underline, which drops anti-aliasing;
        // the next line turns it back on.
        cTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cTel.getPaint().setAntiAlias(true);
        cTel.setOnClickListener(this);

        // The version label is computed from mSession only here, at creation.
        upgradeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userInfoUI();
    }

    /**
     * Chooses one of three phone states. Phone-authenticated users and users with a number on file
     * see it as plain text. A user with no number gets a clickable "bind phone" row with an arrow.
     */
    private void userInfoUI() {
        unick.setText(mUser.getDisplayName());
        if (mUser.isPhoneAuth()) {
            pnum.setText(mUser.getDisplayPhoneNumber());
            // Disabling clicks keeps the row from opening BindPhoneNumActivity once a number
            // exists.
            pnum_item.setClickable(false);
            pnum.setCompoundDrawables(null, null, null, null);
        } else {
            if (StringUtils.isEmpty(mUser.getPhoneNumber())) {
                Drawable right = getResources().getDrawable(R.drawable.arrow_gray);
                if (right != null) {
                    // setCompoundDrawables draws using the drawable's own bounds, so they must be
                    // set or the arrow would not appear.
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                }
                pnum.setText(R.string.bind_phone_num);
                pnum_item.setClickable(true);
                // The listener is only attached in this branch, so the pnum case in onClick is
                // reachable only while no number is bound.
                pnum_item.setOnClickListener(this);
                pnum.setCompoundDrawables(null, null, right, null);
            } else {
                pnum.setText(mUser.getDisplayPhoneNumber());
                pnum_item.setClickable(false);
                pnum.setCompoundDrawables(null, null, null, null);
            }
        }
        // Third-party logins have no password of their own, so the reset row and its divider are
        // hidden.
        if (mUser.isThirdAuth()) {
            findViewById(R.id.reset_pass).setVisibility(View.GONE);
            findViewById(R.id.reset_pass_line).setVisibility(View.GONE);
        }
    }

    private void upgradeUI() {
        if (mSession.hasNewVersion()) {
            version.setText(R.string.has_new_version);
        } else {
            version.setText("V " + mSession.getVersionName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnum:
                startActivity(new Intent(this, BindPhoneNumActivity.class));
                break;
            case R.id.user_info:
                startActivity(new Intent(this, ModifyUserNicknameActivity.class));
                break;
            case R.id.reset_pass:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.remind_set:
                startActivity(new Intent(this, RemindSetActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.legal_statement:
                WebActivity.launch(this, DEFAULT_EXCHANGE_PAGE, getString(R.string.legal_statement), true);
                break;
            case R.id.upgrade:
                // The session fields are written before hasNewVersion is asked, so the check sees
                // the values just received; isForce equal to 1 marks a forced upgrade.
                ApiRequests.checkVersion(this, mSession.getBuildId(), new ApiCallback<CheckVersionResponse>() {

                    @Override
                    public void onSuccess(CheckVersionResponse checkVersionResponse) {
                        CheckVersionResponse.Result result = checkVersionResponse.getData();
                        // A response without data falls through to the same "already latest" toast
                        // as a check that finds no newer build.
                        if (result != null) {
                            mSession.setForceUpgrade(result.isForce == 1);
                            mSession.setLatestBuildId(result.buildId);
                            mSession.setLatestVersionName(result.versionName);
                            mSession.setUpgradeIntroduce(result.introduce);
                            mSession.setUpgradeUrl(result.appUrl);
                            if (mSession.hasNewVersion()) {
                                UpgradeDialog.show(SetActivity.this, null);
                                return;
                            }
                        }
                        ToastUtils.show(R.string.is_new_version);
                    }
                }, true);
                break;
            case R.id.exit_btn:
                // Logout runs only after the user confirms in the dialog.
                ConfirmDialog.show(this, R.string.exist_hint, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The token is read before mSession.clear and mUser.onLogout run, since
                        // those calls reset the local login state.
                        ApiRequests.logout(mUser.getToken());
                        mSession.clear();
                        mUser.onLogout();
                        Article.deleteAllFavorites();
                        // All open activities are finished first, then the login screen is started
                        // with CLEAR_TOP, leaving it as the entry point.
                        getActivityStack().finishAll();
                        Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.c_tel:
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4005550100"));
                startActivity(intent);
                break;
        }
    }


}
