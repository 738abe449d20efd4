/*
 * Runs the payment application for the user's current child. Once the protocol box is checked and
 * the sync and phone checks pass, createOrder asks the server for an order and switches to the
 * generating state. An OrderStateTimer then posts an OrderQueryTask to the app task handler every
 * 15 seconds for up to 5 minutes. A returned voucher opens PJPayVoucherActivity and closes this
 * screen, while error code 006 or the timeout returns to the apply state. The creation time and
 * order id are saved per child, so reopening within 5 minutes resumes polling; the timer, the task
 * and cancelPolling share the cancelled flag and orderTimer.
 */
package com.evrodor.module.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.text.TextUtils;
import com.rey.material.widget.CheckBox;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.PayApplyResponse;
import com.evrodor.module.base.api.response.PayVoucherResponse;
import com.evrodor.module.base.manager.PayManager;
import com.evrodor.module.base.model.event.ActionEvent;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.navigation.ChildNavigator;
import com.evrodor.module.base.navigation.UserNavigator;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.base.widget.ConfirmDialog;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/payment/activity/pjpay_apply_first")
public class PJPayApplyFirstActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * These values are passed to updateViewState; any other value leaves the views unchanged.
     */
    public static final int STATE_APPLY = 1;
    public static final int STATE_GENERATING = 2;
    /**
     * Per-child preference key holding the time the last order was created, in epoch milliseconds;
     * 0 or absent means none.
     */
    public static final String KEY_LAST_UPDATE_TIME = "LAST_UPDATE_ORDER_STATE_TIME";

    ImageView iconView;
    TextView remindView;
    CheckBox protocolCheck;
    TextView protocolView;
    RoundRectTextView payButton;

    private Child child;
    private OrderQueryTask queryTask;
    private OrderStateTimer orderTimer;
    /**
     * Polls every 15 s for at most 5 min; the 5 minutes also bound how long a saved order counts
     * as still generating.
     */
    private long pollIntervalMillis = 15 * 1000;
    private long timeoutMillis = 5 * 60 * 1000;
    /**
     * Set when polling is cancelled, and reset when a newly created order starts polling.
     */
    private boolean cancelled = false;

    /**
     * Server id of the order being polled; it is null until an order is created or restored, and
     * each query sends it as is.
     */
    private Long orderId = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; onEventMainThread receives the events.
        EventBus.getDefault().register(this);
        initViews();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPolling();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化状态
     * 如果 没有订单 就停留在 申请页面。
     * 如果 有订单，就停留在生成页面。同时 查询有没有订单。
     */
    private void initState() {
        child = getUser().getCurrentChild();
        long beforeTime = child.getSP().getLong(KEY_LAST_UPDATE_TIME, 0L);
        long now = System.currentTimeMillis();
        // 上次订单查询的时间在5分钟以内，就表示正在生成。否则，就是没有申请
        if (now - beforeTime <= timeoutMillis && beforeTime != 0) {
            updateViewState(STATE_GENERATING);
            // -1 means no id was saved, which leaves orderId null.
            long temp = PayManager.getInstance().getOrderId(child);
            // 如果正在生成，订单编号就是上次生成的订单编号
            if (temp != -1l) {
                orderId = temp;
            }
            // 还需要多久
            long remaining = timeoutMillis - (now - beforeTime);
            // An order created 2 min ago gives 300000 minus 120000, or 180000 ms. This timer does
            // not skip, so CountDownTimer's first tick queries at once.
            orderTimer = new OrderStateTimer(remaining, pollIntervalMillis, false);
            orderTimer.start();
        } else {
            updateViewState(STATE_APPLY);
        }
    }

    private void updateViewState(int state) {
        // The apply state re-enables the pay button; the generating state disables it and locks
        // the protocol box as checked.
        switch (state) {
            case STATE_APPLY:
                iconView.setImageResource(R.drawable.pj_icon_pay_apply);
                remindView.setText(R.string.pay_apply);
                payButton.setRectColor(getResources().getColor(R.color.theme_color));
                payButton.setClickable(true);
                payButton.setEnabled(true);
                payButton.setFocusable(true);
                break;
            case STATE_GENERATING:
                payButton.setClickable(false);
                payButton.setEnabled(false);
                payButton.setFocusable(false);
                protocolCheck.setChecked(true);
                protocolCheck.setEnabled(false);
                iconView.setImageResource(R.drawable.pj_icon_pay_generation);
                remindView.setText(R.string.pay_generation);
                payButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                break;
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_pj_fast_payment);
        iconView = (ImageView) findViewById(R.id.iv_payment_icon);
        remindView = (TextView) findViewById(R.id.tv_text_remind);
        protocolCheck = (CheckBox) findViewById(R.id.payment_proto_check);
        protocolView = (TextView) findViewById(R.id.tv_payment_protocol);
        payButton = (RoundRectTextView) findViewById(R.id.request_payment_button);
        protocolView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        setTitle(R.string.pay);

        // Underlines the protocol link text.
        protocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_payment_protocol) {
            WebActivity.start(this, "https://dm.app.example/agreement/payAgreement.html", "支付协议", true);
        } else if (id == R.id.request_payment_button) {
            // A click needs the protocol box checked. A child that is unsynchronized yet scannable
            // gets a dialog leading to record sync instead of paying.
            if (!protocolCheck.isChecked()) {
                ToastUtils.show(R.string.pay_first_read);
                return;
            }
            if (!child.isSynchronized() && child.canScan()) {
                // 没同步过的 需要同步
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.pay_synchronization_record);
                dialog.setMessage(R.string.pay_synchronization_info);
                dialog.setConfirmText(R.string.sync_away);
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens record sync for this child and region; the dialog itself starts no
                        // payment.
                        ChildNavigator.toSyncRecord(PJPayApplyFirstActivity.this, child.getId(), child.getRegionId());
                    }
                });
                dialog.show();
            } else {
                requestPayment();
            }
        }
    }

    private void requestPayment() {
        // Goes ahead if the phone is verified or a phone number is present; otherwise it asks
        // for phone verification.
        if (getUser().isPhoneAuth() || !TextUtils.isEmpty(getUser().getPhoneNumber())) {
            // The button is disabled before the request so further taps are ignored while it is
            // pending; a failed request re-enables it through STATE_APPLY.
            payButton.setClickable(false);
            payButton.setEnabled(false);
            payButton.setFocusable(false);
            createOrder();
        } else {
            // Without phone auth or a phone number, phone verification opens and no order is
            // created.
            UserNavigator.toVerifyPhone(this);
        }
    }

    private void createOrder() {
        AnalysisApi.applyPayment(this, child.getId(), child.getHospitalId(), new ApiListener<PayApplyResponse>() {

            @Override
            public void onSuccess(PayApplyResponse response) {
                // A missing body still moves to generating, but it saves -1, so a later restore
                // leaves orderId null.
                PayApplyResponse.Data data = null;
                if (response != null) {
                    data = response.getData();
                }
                if (data != null) {
                    orderId = data.id;
                    Long oid = data.id;
                    PayManager.getInstance().saveOrderId(child, oid);
                } else {
                    PayManager.getInstance().saveOrderId(child, -1l);
                }
                updateViewState(STATE_GENERATING);
                // cancelPolling may have set cancelled earlier; clearing it before the new timer
                // keeps onTick from dropping the ticks. This timer skips its first tick, so the
                // first query comes 15 s after creation.
                cancelled = false;
                orderTimer = new OrderStateTimer(timeoutMillis, pollIntervalMillis, true);
                orderTimer.start();
                // 保存订单查询时间
                long now = System.currentTimeMillis();
                child.getSP().putLong(KEY_LAST_UPDATE_TIME, now);
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                // A failure returns to the apply state, so the user can try again.
                updateViewState(STATE_APPLY);
            }
        });
    }

    public static void start(Context context, boolean cleanTop) {
        Intent intent = new Intent(context, PJPayApplyFirstActivity.class);
        // The flag added is FLAG_ACTIVITY_NEW_TASK, which also allows starting from a non-activity
        // context.
        if (cleanTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(ActionEvent action) {
        if (action != null) {
            // Type 10 creates an order directly, skipping the protocol, sync and phone checks;
            // type 3001 reruns requestPayment with its phone check.
            switch (action.type) {
                case 10:
                    createOrder();
                    break;
                case 3001: {
                    requestPayment();
                }
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Polling stops as soon as the screen closes, before onDestroy; the later second call
        // finds orderTimer null and only sets the flag.
        cancelPolling();
    }

    private class OrderStateTimer extends CountDownTimer {

        /**
         * True for a freshly created order, where the immediate first tick is dropped; false on
         * restore, so the first tick queries at once.
         */
        private boolean skipNextTick = false;

        /**
         * @param skipNextTick      如果是刚生成的订单 就跳过第一次倒计时，
         *                          如果是打开APP判断还在生成的页面。直接查询一次
         */
        public OrderStateTimer(long millisInFuture, long countDownInterval, boolean skipNextTick) {
            super(millisInFuture, countDownInterval);
            this.skipNextTick = skipNextTick;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // After cancelPolling, a tick only clears the reference and posts no query.
            if (cancelled) {
                orderTimer = null;
                return;
            }
            if (skipNextTick) {
                skipNextTick = false;
            } else {
                // The previous task is removed from the handler before a new one is posted, so
                // queued queries do not pile up.
                if (queryTask != null) {
                    YeemiaoApp.getTaskHandler().remove(queryTask);
                }
                queryTask = new OrderQueryTask();
                YeemiaoApp.getTaskHandler().post(queryTask);
            }
        }

        @Override
        public void onFinish() {
            // Runs when the full countdown ends without a cancel: the application is reported as
            // failed and the pay button comes back.
            ToastUtils.show(R.string.pay_apply_fail);
            updateViewState(STATE_APPLY);
        }
    }

    private class OrderQueryTask implements Runnable {

        @Override
        public void run() {
            // Sends orderId, which may still be null if no id was saved.
            AnalysisApi.queryPayOrder(PJPayApplyFirstActivity.this, child.getId(), orderId, new ApiListener<PayVoucherResponse>() {

                @Override
                public void onSuccess(PayVoucherResponse response) {
                    // Null data means the voucher is not ready yet, so polling continues.
                    if (response.getData() != null) {
                        // 生成 跳转
                        PJPayVoucherActivity.start(PJPayApplyFirstActivity.this, response.getData(), false);
                        cancelPolling();
                        PJPayApplyFirstActivity.this.finish();
                    }
                }

                @Override
                public void onError(ApiException error) {
                    // A null error counts as code 0. Only 006 stops polling, resets the view,
                    // shows the toast and deletes the saved timestamp, so a reopened screen starts
                    // in the apply state; any other error leaves polling running.
                    String code = error != null ? error.getCode() : "0";
                    if ("006".equals(code)) {
                        cancelPolling();
                        updateViewState(STATE_APPLY);
                        ToastUtils.show(R.string.pay_doctor_cancel_order);
                        getUser().getCurrentChild().getSP().remove(KEY_LAST_UPDATE_TIME);
                    }
                }
            });
        }
    }

    private void cancelPolling() {
        // The flag covers ticks still delivered to a timer no longer referenced here, while the
        // referenced timer is cancelled outright.
        cancelled = true;
        if (orderTimer != null) {
            orderTimer.cancel();
            orderTimer = null;
        }
    }

}
