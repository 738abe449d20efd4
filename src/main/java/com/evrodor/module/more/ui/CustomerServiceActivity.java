/*
 * Shows a customer-service web page whose URL and title come from the launching intent. It also
 * adds a phone-hotline button to the action bar and wires a second button to online service. The
 * online-service URL is fetched on the first tap and cached in serviceUrl, so later taps open it
 * without another request. Each opening is logged with the URL before WebNavigator shows it. start
 * is the entry point that packs the extras onCreate reads back.
 */
package com.evrodor.module.more.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultOnlineCustomerServiceUrl;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.oauth.OauthApi;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.R;

public class CustomerServiceActivity extends WebActivity {

    /**
     * Null until the first successful fetch; an empty value also counts as missing and triggers a
     * new fetch.
     */
    private String serviceUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.c_;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setTitle(title);
        trackEvent("mine_cs_v", null, null);
        loadUrl(url);
        addButton(new ActionBarHost.ButtonConfig("电话客服", this::onPhoneClick));
        findViewById(R.id.gi).setOnClickListener(this::onOnlineServiceClick);
    }

    private void onPhoneClick(View v) {
        Analytics.onEvent("mine_cs_phone_c");
        AlertDialogs.showHotline(this);
    }

    private void onOnlineServiceClick(View v) {
        if (!TextUtils.isEmpty(serviceUrl)) {
            openOnlineService(serviceUrl);
        } else {
            showLoading();
            // The spinner shown above must be hidden on both paths, or the page stays blocked.
            OauthApi.fetchOnlineCustomerServiceUrl(new TypedApiCallback<ResultOnlineCustomerServiceUrl>() {
                @Override
                public void onSuccess(ApiResponse<ResultOnlineCustomerServiceUrl> response) {
                    hideLoading();
                    // Cached before opening, so the next tap takes the fast branch.
                    serviceUrl = response.getData().customerServiceUrl;
                    openOnlineService(serviceUrl);
                }

                @Override
                public void onError(ApiException e) {
                    super.onError(e);
                    // serviceUrl stays unset here, so the next tap retries the request.
                    hideLoading();
                }
            });
        }

    }

    private void openOnlineService(String serviceUrl) {
        EventBuilder.create("mine_cs_online_c")
                .withUrl(serviceUrl)
                .send();
        WebNavigator.open(this, serviceUrl, "在线客服", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The extra keys must match the ones onCreate reads: "url" and "title".
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Needed when context is not an Activity, since Android refuses to start an activity from
        // such a context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
