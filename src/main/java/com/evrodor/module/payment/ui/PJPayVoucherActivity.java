/*
 * Shows an order's details, or its payment voucher once paid, and offers the actions its state
 * allows. The order comes from the intent through launch. showState sets the time label, status
 * button, paid icon and phone row for unpaid or created, paid, and cancelled orders, and bindData
 * fills child, hospital, order number, vaccine prices and total. For an unpaid order, the pay
 * button re-reads the order from the server and then redraws it as paid or cancelled, or opens
 * PJPayOrderActivity. The cancel action calls the cancel API, redraws the screen and posts code
 * 7006 to EventBus. Closing the screen queries the order once more.
 */
package com.evrodor.module.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.text.TextUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.response.UploadResponse;
import com.evrodor.module.base.api.response.PJPayOrderResponse;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.module.payment.widget.PJPayVaccineListView;
import com.evrodor.module.payment.widget.RunningView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付凭证
 */
@Route(path = "/payment/activity/pjpay_voucher")
public class PJPayVoucherActivity extends ActionBarActivity {

    /**
     * Order state values as found in PJPayOrderInfo.state; checkOrderAndPay and finish compare
     * against the literal 2, the same value as STATE_CANCELLED.
     */
    public static final int STATE_UNPAID = 0; //未支付
    public static final int STATE_PAID = 1; //已支付
    public static final int STATE_CANCELLED = 2; //已取消
    /**
     * Handled the same as STATE_UNPAID in showState.
     */
    public static final int STATE_CREATED = 3;


    /**
     * Same key string as PJPayOrderActivity.EXTRA_ORDER_INFO; launch is what fills it.
     */
    private static final String EXTRA_ORDER_INFO = "PJPayOrderInfo";

    /**
     * Replaced by the server copy in checkOrderAndPay and changed in place by a successful cancel.
     */
    private PJPayOrderInfo orderInfo;

    RunningView payIcon;
    TextView babyCodeView;
    TextView babyNameView;
    TextView hospitalNameView;
    TextView paymentTimeLabel;
    TextView orderTimeView;


    TextView orderNumView;
    PJPayVaccineListView vaccineListView;

    TextView totalMoneyView;
    RoundRectTextView stateButton;
    TextView serviceTelView;
    LinearLayout phoneContainer;
    LinearLayout paymentContainer;

    EmptyView emptyView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initView reads the order and applies its state before bindData fills in the rest.
        initView();
        bindData();

    }

    private void initView() {
        setContentView(R.layout.activity_pj_payment_order_detail);
        payIcon = (RunningView) this.findViewById(R.id.iv_pay_icon);
        babyCodeView = (TextView) this.findViewById(R.id.baby_code);
        babyNameView = (TextView) this.findViewById(R.id.baby_name);
        hospitalNameView = (TextView) this.findViewById(R.id.hospital_name);
        paymentTimeLabel = (TextView) this.findViewById(R.id.payment_orderTime);
        orderTimeView = (TextView) this.findViewById(R.id.order_time);
        orderNumView = (TextView) this.findViewById(R.id.order_num);
        vaccineListView = (PJPayVaccineListView) this.findViewById(R.id.payment_listView);
        totalMoneyView = (TextView) this.findViewById(R.id.total_money);
        stateButton = (RoundRectTextView) this.findViewById(R.id.state_button);
        serviceTelView = (TextView) this.findViewById(R.id.payment_c_tel);
        phoneContainer = (LinearLayout) this.findViewById(R.id.ll_phone_container);
        paymentContainer = (LinearLayout) this.findViewById(R.id.ll_payment_container);
        emptyView = (EmptyView) this.findViewById(R.id.payment_empty_view);

        // Content starts hidden behind the empty view until showState or bindData reveals it.
        paymentContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyLayout();

        // Read here rather than in bindData because showState below needs it for its times.
        orderInfo = (PJPayOrderInfo) this.getIntent().getSerializableExtra(EXTRA_ORDER_INFO);
        if (orderInfo == null) {
            // With no order the screen closes; bindData still runs next and skips the order
            // fields.
            finish();
        } else {
            // Only a paid order is titled as a voucher; every other state gets the order-detail
            // title.
            if (orderInfo.state == STATE_PAID) {
                setTitle("电子凭证单");
            } else {
                setTitle("订单详情");
            }
            showState(orderInfo.state);
        }
    }


    private void bindData() {
        if (orderInfo != null) {


            PJPayOrderInfo.ChildInfo info = orderInfo.childInfo;
            if (info != null) {
                // Child code and name are left unset when the order has no child info.
                babyCodeView.setText(info.fchildno);
                //宝宝性别 0:表示女，其余表示男
                babyNameView.setText(info.name + (info.gender == 0 ? "(女)" : "(男)"));
            }
            hospitalNameView.setText(orderInfo.hospitalName);
            orderNumView.setText(orderInfo.orderNo);
            List<PJPayOrderInfo.VccPriceList> list = orderInfo.vccPriceList;
            // The price list goes straight to the list view, including when it is null.
            vaccineListView.setVaccinePrices(list);
            // For an amount of 30 the text is 30元. The span covers only the last character, the 元,
            // drawn at 14 dip because the second argument makes the size device-independent.
            SpannableStringBuilder spBuilder = new SpannableStringBuilder(orderInfo.amout + "元");

            spBuilder.setSpan(new AbsoluteSizeSpan(14, true), spBuilder.length() - 1, spBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalMoneyView.setText(spBuilder);

        }
        // The container is shown even when no order was read.
        paymentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void initPhoneCall() {

        serviceTelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever number the text view currently shows, with surrounding spaces
                // trimmed.
                String number = serviceTelView.getText().toString().trim();
                // ACTION_DIAL opens the dialer with the number and needs no call-phone permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });
    }

    /**
     * Sets every state-dependent view for the given state, then the time line. By branch, the time
     * comes from orderTime, payTime or cancelTime and drops the seconds. A state outside the four
     * constants matches no case and leaves timeStamp null, so the time view is cleared.
     */
    private void showState(int state) {
        String timeStamp = null;
        switch (state) {
            case STATE_UNPAID:
            case STATE_CREATED:
                // The content is revealed here as well, because this branch runs from initView
                // before bindData.
                paymentContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                paymentTimeLabel.setText(R.string.pay_order_status);
                payIcon.setVisibility(View.GONE);

                // Adds the cancel item to the title bar; the paid and cancelled branches hide that
                // right view again.
                addCancelAction();
                phoneContainer.setVisibility(View.GONE);

                stateButton.setRectColor(getResources().getColor(R.color.theme_color));
                stateButton.setText(R.string.go_pay);
                // Pay is only offered in this branch; the other states make the button
                // unclickable.
                stateButton.setClickable(true);
                stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkOrderAndPay();

                    }
                });
                timeStamp = orderInfo != null ? orderInfo.orderTime : null;
                timeStamp= DateUtils2.convertDateFormat(timeStamp,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
                break;

            case STATE_PAID:
                // Hides the title bar's right view so no cancel action remains on a paid order.
                getTitleBar().getRightView().setVisibility(View.GONE);
                paymentTimeLabel.setText(R.string.pay_date);
                // Reads orderInfo directly, so this branch expects an order to be set.
                String payDateStamp = orderInfo.payTime;

                if(TextUtils.isEmpty(payDateStamp)){
                    payIcon.setVisibility(View.GONE);
                }else{
                    Date payDate=DateUtils2.parseDate(payDateStamp,"yyyy-MM-dd HH:mm:ss") ;

                    // Today's year, month and day are read before setTime, because the same
                    // Calendar then holds the pay date.
                    Calendar calendar=Calendar.getInstance();
                    int currentYear= calendar.get(Calendar.YEAR);
                    int currentMonth= calendar.get(Calendar.MONTH);
                    int currentDay= calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.setTime(payDate);

                    int payYear= calendar.get(Calendar.YEAR);
                    int payMonth= calendar.get(Calendar.MONTH);
                    int payDay= calendar.get(Calendar.DAY_OF_MONTH);

                    if(currentYear<=payYear&&currentMonth<=payMonth&&currentDay<=payDay){
                        payIcon.setVisibility(View.VISIBLE);

                    }else{
                        payIcon.setVisibility(View.GONE);
                    }

                }

                phoneContainer.setVisibility(View.VISIBLE);
                // The dial listener is attached only for paid orders, the only state that shows
                // the phone row.
                initPhoneCall();
                stateButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                stateButton.setText(R.string.finished);
                stateButton.setClickable(false);

                timeStamp = orderInfo != null ? orderInfo.payTime : null;
                timeStamp = DateUtils2.convertDateFormat(timeStamp, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                break;
            case STATE_CANCELLED:
                paymentTimeLabel.setText(R.string.pay_order_cancel);
                payIcon.setVisibility(View.GONE);
                phoneContainer.setVisibility(View.GONE);
                getTitleBar().getRightView().setVisibility(View.GONE);
                stateButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                stateButton.setText(R.string.canceled);
                stateButton.setClickable(false);
                // Uses the cancel time, which the cancel action sets just before calling this
                // method.
                timeStamp = orderInfo != null ? orderInfo.cancelTime : null;
                timeStamp = DateUtils2.convertDateFormat(timeStamp,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
                break;
        }
        orderTimeView.setText(timeStamp);

    }

    private void checkOrderAndPay() {
        // The order number is null when no order is set; only a successful response with data is
        // acted on.
        AnalysisApi.getPJPayOrder(this, orderInfo != null ? orderInfo.orderNo : null, new ApiListener<PJPayOrderResponse>() {
            @Override
            public void onSuccess(PJPayOrderResponse response) {
                if (response != null && response.getData() != null) {

                    //订单状态 2 已撤销

                    int state = response.getData().state;

                    if (state == STATE_PAID) {
                        // Already paid, e.g. on another device: the server copy replaces the local
                        // order and the paid state is shown.
                        orderInfo = response.getData();
                        showState(state);
                    } else if (state == 2) {
                        orderInfo=response.getData();
                        showState(state);
                        ToastUtils.show(R.string.pay_doctor_cancel_order);
                        // Same preference entry that the other cancel paths remove.
                        getUser().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
                    } else {

                        // Neither paid nor cancelled: the local order, not the server copy, is
                        // sent to the payment screen.
                        Intent intent = new Intent(PJPayVoucherActivity.this, PJPayOrderActivity.class);
                        intent.putExtra(PJPayOrderActivity.EXTRA_ORDER_INFO, orderInfo);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 取消订单
     */
    private void addCancelAction() {

        addActionItem(new ActionBarHost.ActionItem(getResources().getString(R.string.pay_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is asked for before any request is sent.
                ConfirmDialog.present(PJPayVoucherActivity.this, getString(R.string.pay_cancel_order), null, null, new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // The order id, not the order number, identifies the order to cancel.
                        Long orderId = orderInfo.id;
                        AnalysisApi.cancelPJPayOrder(PJPayVoucherActivity.this, orderId, new ApiListener<UploadResponse>() {
                            @Override
                            public void onSuccess(UploadResponse response) {
                                // cancelTime is set before showState, which reads it for the time
                                // line.
                                orderInfo.cancelTime = DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                showState(STATE_CANCELLED);
                                ToastUtils.show("取消订单成功");

                                // state is updated after the redraw because showState takes its
                                // state as an argument. It must still be set before posting, so
                                // the list copies STATE_CANCELLED to its selected row.
                                orderInfo.state = STATE_CANCELLED;
                                EventBus.getDefault().post(new com.evrodor.module.base.model.event.MessageEvent(7006, orderInfo));
                                getUser().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
                            }
                        });

                    }
                });
            }
        }));
    }

    /**
     * isDown adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an Activity.
     */
    public static void launch(Context context, PJPayOrderInfo orderInfo, boolean isDown) {
        Intent intent = new Intent(context, PJPayVoucherActivity.class);

        intent.putExtra(EXTRA_ORDER_INFO, orderInfo);
        if (isDown) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void initPage() {
        // Tagged "pay" so finishByTag("pay") closes this screen along with the other pay
        // screens.
        startPage("pay");
    }


    @Override
    public void finish() {

        // The query is asynchronous and super.finish runs at once. The preference entry for a
        // cancelled order is therefore removed after the screen has started closing.
        AnalysisApi.getPJPayOrder(this, orderInfo != null ? orderInfo.orderNo : null, new ApiListener<PJPayOrderResponse>() {
            @Override
            public void onSuccess(PJPayOrderResponse response) {
                if (response != null && response.getData() != null) {
                    if (response.getData().state == 2) {
                        getUser().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
                    }
                }
            }
        });
        super.finish();
    }
}
