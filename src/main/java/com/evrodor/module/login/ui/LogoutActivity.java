/*
 * Runs account deletion as a three-step wizard. A StepView labelled with the three stages tracks
 * progress, and the content container is cleared and refilled with one view per step. Agreeing in
 * the first view leads to a phone verification view when the user has a phone number, or to a
 * progress view otherwise. Both report completion into the countdown step, and the end of the
 * countdown calls finishLogout. currentStep drives back navigation, step views are created lazily
 * and reused, and activity results are forwarded to ShareManager.
 */
package com.evrodor.module.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.StepView;
import com.evrodor.module.login.widget.LogoutAgreementView;
import com.evrodor.module.login.widget.LogoutCountdownView;
import com.evrodor.module.login.widget.LogoutFinishView;
import com.evrodor.module.login.widget.LogoutProgressView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;

/**
 * 注销页
 */
@Route(
        path = "/login/activity/logout"
)
public class LogoutActivity extends ActionBarActivity {
    private ViewGroup contentContainer;
    /**
     * Step numbers match the StepView positions set up with setMaxStep(3): 1 is the agreement, 2
     * is verification and 3 is done.
     */
    private final int stepConfirm = 1;
    private final int stepVerify = 2;
    /**
     * This initial value is replaced in onCreate, where showAgreementStep sets step 1 before
     * anything is shown.
     */
    private int currentStep = this.stepVerify;
    private final int stepDone = 3;
    private StepView stepView;
    private LogoutAgreementView agreementView;
    private LogoutFinishView finishView;
    private LogoutProgressView progressView;
    private LogoutCountdownView countdownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.by);
        setTitle(R.string.js);
        this.stepView = (StepView) findViewById(R.id.ae3);
        this.stepView.setMaxStep(3);
        this.stepView.setProgressBarHeight(getResources().getDimensionPixelSize(R.dimen.eb));
        ArrayList<String> labels = new ArrayList<>();
        labels.add("注销事项确认");
        labels.add("用户验证");
        labels.add("注销成功");
        this.stepView.setStepLabelArray(labels);
        this.stepView.setStepRadius(getResources().getDimensionPixelSize(R.dimen.cj));
        this.stepView.setStepTextSize(getResources().getDimensionPixelSize(R.dimen.iv));
        this.stepView.setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.j3));
        this.stepView.setLabelMarginTop(getResources().getDimensionPixelSize(R.dimen.dt));
        // The container id comes from the com.huawei.updatesdk R class, and every step view is
        // swapped in under this container.
        this.contentContainer = (ViewGroup) findViewById(com.huawei.updatesdk.R.id.content_layout);
        showAgreementStep();
        setBackEnabled(true);
    }

    private void showAgreementStep() {
        this.currentStep = this.stepConfirm;
        this.stepView.setCurrentStep(this.currentStep);
        this.contentContainer.removeAllViews();
        // The agreement view and its listener are built once. Later returns to step 1 reattach the
        // same instance.
        if (this.agreementView == null) {
            this.agreementView = new LogoutAgreementView(this);
            this.agreementView.setLogoutAgreeListener(new LogoutAgreementView.AgreementListener() {
                @Override
                public void onAgree() {
                    User user = AccountManager.getInstance().getUser();
                    // Users with a phone number verify through the finish view, and all others go
                    // to the progress view. Both paths count as step 2.
                    if (user.hasPhoneNumber()) {
                        LogoutActivity.this.showVerifyStep(user.getRegisterType(), user.getPhoneNumber());
                    } else {
                        LogoutActivity.this.showProgressStep(user.getRegisterType(), user.getDisplayName());
                    }
                }
            });
        }
        this.contentContainer.addView(this.agreementView);
    }

    private void showVerifyStep(int registerType, String phone) {
        this.currentStep = this.stepVerify;
        this.stepView.setCurrentStep(this.stepVerify);
        this.contentContainer.removeAllViews();
        if (this.finishView == null) {
            this.finishView = new LogoutFinishView(this);
            this.finishView.setLogoutFinishListener(new LogoutFinishView.LogoutFinishListener() {
                @Override
                public void onFinished() {
                    LogoutActivity.this.showCountdownStep();
                }
            });
        }
        // User info is rebound on every visit, because the view instance is reused.
        this.finishView.setUserInfo(registerType, phone);
        this.contentContainer.addView(this.finishView);
    }

    private void showProgressStep(int registerType, String name) {
        // This step shares step number 2 with showVerifyStep, so back from either one returns to
        // the agreement.
        this.currentStep = this.stepVerify;
        this.stepView.setCurrentStep(this.stepVerify);
        if (this.progressView == null) {
            this.progressView = new LogoutProgressView(this);
            this.progressView.setLogoutFinishListener(new LogoutProgressView.LogoutProgressListener() {
                @Override
                public void onFinished() {
                    LogoutActivity.this.showCountdownStep();
                }
            });
        }
        // The share data is bound before the swap, and removeAllViews then drops the agreement
        // view that onAgree came from.
        this.progressView.bindShare(registerType, name);
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(this.progressView);
    }

    private void showCountdownStep() {
        this.currentStep = this.stepDone;
        this.stepView.setCurrentStep(this.stepDone);
        this.contentContainer.removeAllViews();
        // Like the other steps, the countdown view is built once. Its end and a back press both
        // lead to finishLogout.
        if (this.countdownView == null) {
            this.countdownView = new LogoutCountdownView(this);
            this.countdownView.setOnLogoutCountdownFinishListener(new LogoutCountdownView.CountdownFinishListener() {
                @Override
                public void onCountdownFinished() {
                    LogoutActivity.this.finishLogout();
                }
            });
        }
        this.contentContainer.addView(this.countdownView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to ShareManager in addition to the default handling.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back from verification goes to step 1 instead of closing. Back on the done step runs
        // finishLogout without waiting for the countdown. Only from step 1 does the activity close
        // normally.
        if (this.currentStep == this.stepVerify) {
            showAgreementStep();
        } else if (this.currentStep == this.stepDone) {
            finishLogout();
        } else {
            super.onBackPressed();
        }
    }

    private void finishLogout() {
        // Clears the cached verify-code token of type 7, runs the app-wide logout hook and opens
        // the login screen.
        VerifyCodeManager.getInstance().clearCachedToken(7);
        YeemiaoApp.getInstance().getAppComponent().onLogout();
        LoginRouter.openLogin(this);
    }
}
