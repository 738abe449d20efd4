/*
 * Shows a titled page whose empty view states that this clinic has not yet opened informed consent
 * forms, reusing the vaccine payment not-open layout.
 */
package com.evrodor.module.paper.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/pager/activity/informed_consent_not_open")
public class InformedConsentNotOpenActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_payment_not_open);
        setTitle("知情同意书");
        EmptyView emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyStatus("该门诊暂未开通知情同意书");
    }
}
