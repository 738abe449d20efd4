/*
 * Shows the order number and amount passed in the launching intent and builds a single-choice list
 * of fixed refund reasons from one row layout. Rows and their radio buttons all go through
 * selectReason, which keeps exactly one button checked and records its reason. Submitting without
 * a reason shows a toast. Otherwise it logs an analytics event, closes the vaccine order detail
 * screen and sends the refund request. When the server returns a positive number, it sets
 * RESULT_OK with the order number and finishes.
 */
package com.evrodor.module.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请退款界面
 */
public class ApplyRefundActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Filled once in loadReasons; each entry is also stored as the tag of its radio button, and
     * that is how a selection is mapped back to its text.
     */
    private List<String> reasons = new ArrayList<>();
    private String orderNo;
    /**
     * Stays null until the user picks a row, and onClick refuses to submit while it is null.
     */
    private String selectedReason = null;
    /**
     * The only checked button; selectReason unchecks it before moving the selection to another
     * row.
     */
    private CompoundButton selectedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ch);
        orderNoView = (TextView) findViewById(R.id.al5);
        amountView = (TextView) findViewById(R.id.al4);
        reasonContainer = (LinearLayout) findViewById(R.id.yv);

        setTitle(R.string.m4);

        // Reads the intent extras, so it has to run after the views above are found. It may finish
        // the activity, yet initSubmitButton still runs afterwards.
        loadReasons();

        initSubmitButton();
    }

    private void loadReasons() {
        // A missing order number ends the screen at once, because the refund request cannot be
        // made without it.
        orderNo = getIntent().getStringExtra("order_no");
        if (orderNo == null) {
            finish();
            return;
        }

        String totalAmount = getIntent().getStringExtra("order_total_amount");
        orderNoView.setText(orderNo);
        // The amount extra is put into string resource m7 as given. A missing extra is passed on
        // as null rather than stopping the screen.
        amountView.setText(getString(R.string.m7, totalAmount));

        reasons.add("选错了疫苗");
        reasons.add("宝宝生病了今天不能打疫苗");
        reasons.add("改打其他疫苗");
        reasons.add("已线下缴费");
        reasons.add("其他原因");

        // Each reason gets its own inflated row. A tap on the row or on its radio button reaches
        // selectReason, so both targets behave the same.
        for (String reason : reasons) {
            View itemView = View.inflate(this, R.layout.p1, null);
            reasonContainer.addView(itemView);
            TextView text1 = (TextView) itemView.findViewById(R.id.aj8);
            final RadioButton radioButton = (RadioButton) itemView.findViewById(R.id.a7p);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectReason(radioButton);
                }
            });
            radioButton.setTag(reason);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // selectReason calls setChecked(true) on this same button, which calls this
                    // listener again. By then selectedButton already equals buttonView, so the
                    // check stops the loop. Unchecking the old button arrives here with isChecked
                    // false and is ignored.
                    if (selectedButton != buttonView && isChecked) {
                        selectReason(buttonView);
                    }
                }
            });
            text1.setText(reason);
        }
    }

    /**
     * Unchecks the old button before storing the new one, so at most one reason is checked. For
     * example, picking "其他原因" after "已线下缴费" unchecks the earlier row and sets selectedReason to
     * "其他原因".
     */
    private void selectReason(CompoundButton button) {
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
        selectedButton = button;
        selectedButton.setChecked(true);
        selectedReason = (String) button.getTag();
    }

    private void initSubmitButton() {
        // The submit button is the only view that uses this activity as its click listener, so
        // onClick does not check view ids.
        findViewById(R.id.aa4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (selectedReason != null) {
            EventBuilder.create("refund_confirm_click")
                    .withOrderNo(orderNo)
                    .withReason(selectedReason)
                    .send();
            // The order detail screen is closed before the refund request is sent, regardless of
            // whether the request succeeds.
            getAppService().finishActivity(VaccineOrderDetailActivity.class.getName());
            VaccineOrderApi.requestRefund(this, orderNo, selectedReason, new TypedApiCallback<Integer>() {
                @Override
                public void onSuccess(ApiResponse<Integer> response) {
                    // Only a non-null positive result counts as success. Zero, a negative number
                    // or null leaves the user on this screen without any message.
                    if (response.getData() != null && response.getData() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("order_no", orderNo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else {
            ToastUtils.showToast("请选择退款原因");
        }
    }

    @Override
    protected void initPage() {
        startPage("pay");
    }

    TextView orderNoView;
    TextView amountView;
    LinearLayout reasonContainer;

    /**
     * Starts the screen for a result; the extra keys here must match the ones read in loadReasons.
     * On success the caller receives RESULT_OK with "order_no".
     */
    public static void start(Activity activity, String orderNo, String totalAmount, int requestCode) {
        Intent intent = new Intent(activity, ApplyRefundActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("order_total_amount", totalAmount);
        activity.startActivityForResult(intent, requestCode);
    }
}
