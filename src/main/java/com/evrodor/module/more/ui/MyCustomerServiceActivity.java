/*
 * Shows a web page in an activity, with two extra ways to reach customer service. The launch
 * method puts the page URL and title into the intent, and onCreate reads them back to set the
 * title and load the page. It also records a view event and wires two buttons, each of which logs
 * its own event. The action-bar button opens a dialog, and the call_online view hands off to
 * MoreNavigator.
 */
package com.evrodor.module.more.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.more.navigation.MoreNavigator;
import com.evrodor.yeemiao.R;

public class MyCustomerServiceActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones written in launch; if an extra is missing, the value is
        // null.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setTitle(title);
        recordEvent("mine_cs_v", null, null);
        loadUrl(url);
        // The action-bar button's click logs an event first, then shows a dialog with a fixed
        // title and text.
        addActionButton(new ActionBarHost.ActionButton("电话客服", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.onEvent("mine_cs_phone_c");
                AlertDialogs.showDialog(MyCustomerServiceActivity.this, "电话客服", "4001234567");
            }
        }));
        // The call_online view must exist in the layout that getLayoutId supplies, because this
        // listener is attached right after super.onCreate.
        findViewById(R.id.call_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("mine_cs_online_c");
                MoreNavigator.openOnlineCustomerService(MyCustomerServiceActivity.this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // WebActivity uses this layout, and it must include the call_online view that onCreate
        // looks up.
        return R.layout.activity_my_custom_service_layout;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts this screen with a page link and a title, stored under the same two extra keys that
     * onCreate reads.
     */
    public static void launch(Context context, String link, String title) {
        Intent intent = new Intent(context, MyCustomerServiceActivity.class);
        intent.putExtra("url", link);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
