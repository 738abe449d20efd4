/*
 * Shows the bundled privacy policy page in a web view and waits for the user's choice. Agreeing
 * posts an EventMessage with code 1 on the default EventBus, returns RESULT_OK to the caller, and
 * closes the screen. Quitting or pressing back closes all activities through the app service.
 */
package com.evrodor.module.splash.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.module.base.model.event.EventMessage;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);

        MWebView webView = (MWebView) findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/html/privacyPolicy.html");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quit) {
            getAppService().finishAll();
        } else if (id == R.id.agree) {
            EventBus.getDefault().post(new EventMessage(1));
            // The empty intent with RESULT_OK lets the caller's onActivityResult, matched by the
            // request code given to start, see that the policy was accepted.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PrivacyPolicyActivity.class), requestCode);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, and finishAll then closes the remaining activities, so
        // backing out counts as quitting.
        super.onBackPressed();
        getAppService().finishAll();
    }
}
