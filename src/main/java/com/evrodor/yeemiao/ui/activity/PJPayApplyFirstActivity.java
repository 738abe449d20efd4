/*
 * Shows a screen where the user applies for a payment order for the current child and then waits
 * for the server to produce it. A click checks the agreement box, child sync and phone binding,
 * then payOrder sends the application. It stores the interim order id and the start time in the
 * child's preferences, locks the UI in the generating state and starts a PollCounter. Every 15 s
 * the counter posts a RoundRobinRunnable that fetches the order. A result opens the voucher
 * screen, error "006" resets the screen, and after 5 minutes the attempt counts as failed.
 * Reopening inside that window resumes polling for the time left. cancelPoll must run when leaving
 * so the timer stops.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.material.widget.CheckBox;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.event.BindPhoneEvent;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.PJPayApplyOrderResponse;
import com.evrodor.yeemiao.model.api.response.PJPayOrderResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.dialog.ALPaySynSettingDialog;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 快速支付
 */
public class PJPayApplyFirstActivity extends ActionBarActivity {

    /**
     * Preference key for the time, in ms, when the last application was accepted. initDataInfo
     * compares it with REQUEST_TOTAL_TIME, and a server cancellation removes it.
     */
    public static final String LAST_UPDATE_ORDER_STATE_TIME = "LAST_UPDATE_ORDER_STATE_TIME";

    @BindView(R.id.iv_payment_icon)ImageView mIcon;
    @BindView(R.id.tv_text_remind)TextView mRemind;
    @BindView(R.id.payment_proto_check)CheckBox mCheck;
    @BindView(R.id.tv_payment_protocol)TextView mProtocol;
    @BindView(R.id.request_payment_button)RoundRectTextView requestPaymentButton;

    /**
     * States for orderStatus: PAY_APPLY lets the user apply, and ORDER_GENERATION locks the button
     * and checkbox while polling.
     */
    public static final int PAY_APPLY = 1;
    public static final int ORDER_GENERATION = 2;
    /**
     * Preference key for the interim order id returned by pjOrderApply, read back when a stored
     * application is resumed.
     */
    private static final String ORDER_INTERIM_ID = "orderInterimId";

    private Child child;
    /**
     * Poll every 15000 ms for at most 300000 ms, which gives up to 20 ticks per window.
     */
    private long REQUEST_EVERY_TIME = 15 * 1000;
    private long REQUEST_TOTAL_TIME = 5 * 60 * 1000;

    private PollCounter poll;
    private RoundRobinRunnable roundRobinRunnable;

    /**
     * Set by cancelPoll and cleared when a new application starts polling, so a timer still
     * ticking after cancellation does nothing more.
     */
    private boolean CANCEL_COUNTER = false;
    /**
     * Stays null until an application returns an id or a stored id is restored, and is sent as is
     * to pjGetCurrentOrder.
     */
    private Long orderInterimId = null;

    /**
     * Drives polling: each active tick replaces any queued RoundRobinRunnable with a fresh one,
     * and onFinish marks the application as failed once the window runs out.
     */
    private class PollCounter extends CountDownTimer {
        private boolean firstExecute = false;

        public PollCounter(long millisInFuture, long countDownInterval, boolean first) {
            super(millisInFuture, countDownInterval);
            this.firstExecute = first;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // After cancelPoll a late tick only drops the reference and queries nothing.
            if(CANCEL_COUNTER) {
                poll = null;
            }else {
                // CountDownTimer ticks once right at start, so a fresh application skips that tick
                // and first queries one interval later.
                if(firstExecute) {
                    firstExecute = false;
                }else {
                    // Removing the queued runnable before posting keeps at most one pending query
                    // from this timer.
                    if(roundRobinRunnable != null) {
                        YeemiaoApp.getInstance().removeCallbacks(roundRobinRunnable);
                    }
                    roundRobinRunnable = new RoundRobinRunnable();
                    YeemiaoApp.getInstance().post(roundRobinRunnable);
                }
            }
        }

        @Override
        public void onFinish() {
            // The window ended with no order, so the screen goes back to the apply state. The
            // stored start time is then more than 5 minutes old, so a reopen also starts in that
            // state.
            ToastMaster.shortToast(R.string.pay_apply_fail);
            orderStatus(PAY_APPLY);
        }
    }

    private class RoundRobinRunnable implements Runnable {
        @Override
        public void run() {
            // Queries the order that matches this child and interim id, and the result decides
            // whether polling stops.
            API.pjGetCurrentOrder(PJPayApplyFirstActivity.this, child.getId(), orderInterimId, new ResponseListener<PJPayOrderResponse>() {
                @Override
                public void onSuccess(PJPayOrderResponse pjPayOrderResponse) {
                    if(pjPayOrderResponse != null) {
                        final PJPayOrderInfo payOrderInfo = pjPayOrderResponse.getData();
                        String title = null;
                        // State 1 gets one title, and states 0, 2 and 3 share another. Any other
                        // state leaves title null and still opens the voucher screen.
                        switch (payOrderInfo.state) {
                            case 0:
                                title = "订单详情";
                                break;
                            case 1:
                                title = "电子凭证单";
                                break;
                            case 2:
                                title = "订单详情";
                                break;
                            case 3:
                                title = "订单详情";
                                break;
                        }
                        PJPayVoucherActivity.launch(PJPayApplyFirstActivity.this, title, payOrderInfo, false);
                        // Polling stops before finish; finish calls cancelPoll again, which does
                        // nothing more because poll is already null.
                        cancelPoll();
                        finish();
                    }
                }

                @Override
                public void onError(HError error) {
                    // A null error is treated as code "0". Only "006" stops polling; other errors
                    // are ignored and the next tick queries again.
                    String code = error != null ? error.getErrorCode() : "0";
                    if("006".equals(code)) {
                        cancelPoll();
                        orderStatus(PAY_APPLY);
                        ToastMaster.shortToast(R.string.pay_doctor_cancel_order);
                        // Removing the start time makes the next open start in the apply state
                        // instead of resuming.
                        getUser_2().getCurrentChild().getSP().remove(LAST_UPDATE_ORDER_STATE_TIME);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Views must be bound before initDataInfo, because it calls orderStatus on them.
        initView();
        initDataInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it does not post queries for a destroyed screen.
        cancelPoll();
        EventBus.getDefault().unregister(this);
    }

    private void initDataInfo() {
        child = getUser_2().getCurrentChild();
        long LAST_UPDATE_ORDER_STATE = child.getSP().getLong(LAST_UPDATE_ORDER_STATE_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // A stored time of 0 means no application was recorded. For example, with a start at T and
        // now at T+120000, the elapsed 120000 is below 300000, so polling resumes.
        if(((currentTime - LAST_UPDATE_ORDER_STATE) > REQUEST_TOTAL_TIME) || (LAST_UPDATE_ORDER_STATE == 0)) {
            orderStatus(PAY_APPLY);
        }else {
            orderStatus(ORDER_GENERATION);
            // -1 marks a missing id, and orderInterimId then stays null for the queries.
            long orderInterimIdTemp = child.getSP().getLong(ORDER_INTERIM_ID, -1);
            if(orderInterimIdTemp != -1) {
                orderInterimId = orderInterimIdTemp;
            }
            // Passes the remaining window, 300000 - 120000 = 180000 ms in the example, and
            // firstExecute false so the immediate first tick queries at once.
            poll = new PollCounter(REQUEST_TOTAL_TIME - (currentTime - LAST_UPDATE_ORDER_STATE), REQUEST_EVERY_TIME, false);
            poll.start();
        }
    }

    /**
     * Sets the icon, text, button colour and button clickability for the given state; any other
     * value changes nothing.
     */
    private void orderStatus(int type) {
        switch (type) {
            case PAY_APPLY:
                mIcon.setImageResource(R.drawable.pj_icon_pay_apply);
                mRemind.setText(R.string.pay_apply);
                requestPaymentButton.setRectColor(getResources().getColor(R.color.blue_theme));
                requestPaymentButton.setClickable(true);
                requestPaymentButton.setEnabled(true);
                requestPaymentButton.setFocusable(true);
                break;
            case ORDER_GENERATION:
                requestPaymentButton.setClickable(false);
                requestPaymentButton.setEnabled(false);
                requestPaymentButton.setFocusable(false);
                mCheck.setChecked(true);
                mCheck.setEnabled(false);
                mIcon.setImageResource(R.drawable.pj_icon_pay_generation);
                mRemind.setText(R.string.pay_generation);
                requestPaymentButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                break;
        }
    }

    private void initView() {
        setContentView(R.layout.activity_pj_fast_payment);
        ButterKnife.bind(this);
        setTitle(R.string.pay);
        // Underlines the protocol text so it reads as a link.
        mProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnClick({R.id.tv_payment_protocol, R.id.request_payment_button})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_payment_protocol:
                WebActivity.launch(PJPayApplyFirstActivity.this, "http://www.vendor.example/payorder/payAgreement.action", "支付协议", true);
                break;
            case R.id.request_payment_button:
                boolean isCheck = mCheck.isChecked();
                // The agreement box must be ticked before any application is sent.
                if(isCheck == false) {
                    ToastMaster.shortToast(R.string.pay_first_read);
                    return;
                }
                // Synced children, and children that cannot scan, proceed at once. The others get
                // a dialog whose button opens add-baby matching, and applying then waits for a
                // ChildBaseInfoEvent of type 1.
                if(child.isSynchronized() || !child.canScan()) {
                    bindPhoneNumOrPayOrder();
                }else {
                    ALPaySynSettingDialog synDialog = new ALPaySynSettingDialog(PJPayApplyFirstActivity.this);
                    synDialog.setCanceledOnTouchOutside(false);
                    synDialog.setTitle(R.string.pay_synchronization_record);
                    synDialog.setContent(R.string.pay_synchronization_info);
                    synDialog.setButtonText(R.string.sync_away);
                    synDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddBabyActivity.launchMatch(PJPayApplyFirstActivity.this,child.getId(), child.getRegionId());
                        }
                    });
                    synDialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void bindPhoneNumOrPayOrder() {
        // Either an authorised phone or a stored number is enough. The button is disabled before
        // the request so repeat taps cannot send a second application.
        if(getUser_2().isPhoneAuth() || !StringUtils.isEmpty(getUser_2().getPhoneNumber())) {
            requestPaymentButton.setClickable(false);
            requestPaymentButton.setEnabled(false);
            requestPaymentButton.setFocusable(false);
            payOrder();
        }else {
            // Without a phone the user is sent to bind one, and a later BindPhoneEvent of type 2
            // calls payOrder.
            Intent intent = new Intent(PJPayApplyFirstActivity.this, BindPhoneNumActivity.class);
            startActivity(intent);
        }
    }

    private void payOrder() {
        API.pjOrderApply(PJPayApplyFirstActivity.this, child.getId(), child.getHospitalId(), new ResponseListener<PJPayApplyOrderResponse>() {
            @Override
            public void onSuccess(PJPayApplyOrderResponse pjPayApplyOrderResponse) {
                // A null response or null data leaves orderInterimId as it was, and polling still
                // starts.
                PJPayApplyOrderResponse.PayApplyOrder applyOrder = pjPayApplyOrderResponse != null ? pjPayApplyOrderResponse.getData() : null;
                if(applyOrder != null) {
                    orderInterimId = applyOrder.id;
                    PJPayApplyFirstActivity.this.child.getSP().putLong(ORDER_INTERIM_ID, applyOrder.id);
                }
                orderStatus(ORDER_GENERATION);
                // Clears any earlier cancellation so the new timer's ticks act.
                CANCEL_COUNTER = false;
                // firstExecute true makes the first query wait one interval after the application.
                poll = new PollCounter(REQUEST_TOTAL_TIME, REQUEST_EVERY_TIME, true);
                poll.start();
                long currentTime = System.currentTimeMillis();
                // Recording the start time lets a reopen within 5 minutes resume polling instead
                // of applying again.
                PJPayApplyFirstActivity.this.child.getSP().putLong(LAST_UPDATE_ORDER_STATE_TIME, currentTime);
            }

            @Override
            public void onError(HError hError) {
                // A failed application re-enables the button through the apply state.
                super.onError(hError);
                orderStatus(PAY_APPLY);
            }
        });
    }

    /**
     * addFlag adds FLAG_ACTIVITY_NEW_TASK, which Android requires when context is not an Activity.
     */
    public static void launch(Context context, boolean addFlag) {
        Intent intent = new Intent(context, PJPayApplyFirstActivity.class);
        if(addFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(ChildBaseInfoEvent event) {
        if(event != null) {
            switch (event.type) {
                case 1:
                    bindPhoneNumOrPayOrder();
                    break;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(BindPhoneEvent event) {
        if(event != null) {
            switch (event.type) {
                case 2:
                    payOrder();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving by any route stops polling.
        cancelPoll();
    }

    private void cancelPoll() {
        // The flag stays set until payOrder clears it, so a tick already under way after cancel
        // does nothing.
        CANCEL_COUNTER = true;
        if(poll != null) {
            poll.cancel();
            poll = null;
        }
    }
}
