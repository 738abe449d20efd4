/*
 * Fixed screen telling the user that vaccine purchase is not yet open at this clinic: it sets the
 * title to 购苗 and fills the page's empty view with an icon and that message.
 */
package com.evrodor.module.payment.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/payment/activity/vaccine_pay_not_open")
public class VaccinePaymentNotOpenActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.he);
        setTitle("购苗");
        EmptyView emptyView = findViewById(R.id.mt);
        emptyView.showStatus(R.drawable.r7, "该门诊暂未开通购苗");
    }

}
