/*
 * Connects the base privacy policy screen to first launch. Declining closes all registered
 * activities through the app service. Accepting opens the guide and finishes this screen, so Back
 * does not return to the policy.
 */
package com.evrodor.module.splash.ui;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.module.base.ui.BasePrivacyPolicyActivity;

/**
 * 独立的启动页隐私政策
 */
public class GuidePrivacyPolicyActivity extends BasePrivacyPolicyActivity {

    @Override
    protected void onExit() {
        getAppService().finishAll();
    }

    @Override
    protected void onPolicyAccepted() {
        // 同意隐私政策后，开始引导页面
        GuideActivity.start(GuidePrivacyPolicyActivity.this);
        finish();
    }


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuidePrivacyPolicyActivity.class));
    }
}
