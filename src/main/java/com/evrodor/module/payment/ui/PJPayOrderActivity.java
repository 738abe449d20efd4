/*
 * Shows one order passed in the intent for payment and takes the charge through the Ping++ payment
 * SDK. bindData fills the child name, total amount and one styled line per vaccine price, or shows
 * an error state when no order came in. Pressing submit with the payment option checked first
 * re-reads the order from the server. A cancelled order (state 2) closes the pay screens and opens
 * the voucher; any other state creates a charge and starts the SDK's PaymentActivity for a result.
 * On success, onActivityResult marks the order paid, opens the voucher, posts code 7006 to
 * EventBus and finishes; a failure offers a retry dialog that runs the same check again.
 */
package com.evrodor.module.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.rey.material.widget.RadioButton;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.util.LogUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.response.PaymentChargeResponse;
import com.evrodor.module.base.api.response.PJPayOrderResponse;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.module.payment.widget.PaymentFailDialog;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class PJPayOrderActivity extends ActionBarActivity {

    /**
     * 支付渠道编号
     */
    private final long channelId=1;

    /**
     * Intent key for the order; PJPayVoucherActivity starts this screen with it.
     */
    public static final String EXTRA_ORDER_INFO = "PJPayOrderInfo";

    /**
     * Set once in bindData from the intent and updated in place after a successful payment.
     */
    private PJPayOrderInfo orderInfo;

    TextView babyNameView;
    LinearLayout vaccineContainer;
    TextView orderMoneyView;
    RadioButton alipayCheckBox;


    RoundRectTextView submitButton;


    LinearLayout contentContainer;
    EmptyView emptyView;

   /**
    * Used as the request code for the payment activity and matched again in onActivityResult.
    */
   private final int resultCode=0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because bindData writes into the views it looks up.
        initView();
        bindData();
        initPayButton();
    }

    private void initView() {
        setContentView(R.layout.activity_pj_pay);
        babyNameView=(TextView)this.findViewById(R.id.baby_name);
        vaccineContainer=(LinearLayout)this.findViewById(R.id.ll_vaccinum_container);
        orderMoneyView=(TextView)this.findViewById(R.id.order_money);
        alipayCheckBox=(RadioButton)this.findViewById(R.id.alipay_check_box);
        submitButton=(RoundRectTextView)this.findViewById(R.id.submit);
        contentContainer= (LinearLayout) findViewById(R.id.view_container);
        emptyView=(EmptyView)this.findViewById(R.id.empty_view);

        setTitle(R.string.pay_order_title);
        // Content stays hidden behind the empty view until bindData finds an order.
        contentContainer.setVisibility(View.GONE);
        emptyView.showEmptyLayout();
        emptyView.setVisibility(View.VISIBLE);

    }

    private void bindData() {
        // Stays null when the extra is missing; checkOrderAndPay then does nothing.
        orderInfo = (PJPayOrderInfo) this.getIntent().getSerializableExtra(EXTRA_ORDER_INFO);
        if(null != orderInfo) {

            // An order without child info shows no name, as the charge request guards it too.
            babyNameView.setText(orderInfo.childInfo != null ? orderInfo.childInfo.name : null);

            // The amount is shown as given, followed by 元.
            orderMoneyView.setText(orderInfo.amout+"元");

            if(null != orderInfo.vccPriceList && orderInfo.vccPriceList.size() >0){
                vaccineContainer.setVisibility(View.VISIBLE);
                vaccineContainer.removeAllViews();
                for(int i=0;i<orderInfo.vccPriceList.size();i++){
                    PJPayOrderInfo.VccPriceList  vaccineInfo=orderInfo.vccPriceList.get(i);

                    // For a vaccine named V priced 50 the text is V(50元). valueLabel is 5
                    // characters, so the span from length minus 5 to length colours only the
                    // bracketed price.
                    String valueLabel="("+vaccineInfo.price+"元"+")";
                    SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(vaccineInfo.vccName+valueLabel);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_text_summary_color)),spannableStringBuilder.length()-valueLabel.length(),spannableStringBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView textView=  new TextView(this);
                    LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, while the text size below is in sp, the default unit
                    // of setTextSize.
                    layoutParams.setMargins(10,10,0,0);
                    textView.setLayoutParams(layoutParams);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setSingleLine();
                    textView.setTextColor(getResources().getColor(R.color.theme_text_color));
                    textView.setTextSize(14);
                    textView.setText(spannableStringBuilder);
                    vaccineContainer.addView(textView);
                }



            } else {
                // An order with no price list hides the vaccine block entirely.
                vaccineContainer.setVisibility(View.GONE);
            }
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.showEmptyLayout();
            emptyView.setVisibility(View.GONE);

        }else{

            // No retry is offered here, since the order only comes from the intent.
            emptyView.showErrorStatus("数据加载失败~", null);

        }
    }
    private void initPayButton() {
        alipayCheckBox.a(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payment only starts with the option checked; otherwise a toast asks the user to
                // pick one.
                if(alipayCheckBox.isChecked()) {
                    checkOrderAndPay();
                } else {
                    ToastUtils.show("请选择一种支付方式支付");
                }
            }
        });
    }

    private void checkOrderAndPay() {
        if(null != orderInfo) {
            // The server copy is checked first, so an order cancelled since this screen opened is
            // not charged.
            AnalysisApi.getPJPayOrder(this, orderInfo != null ? orderInfo.orderNo : null, new ApiListener<PJPayOrderResponse>() {
                @Override
                public void onSuccess(PJPayOrderResponse response) {
                    if(response != null && response.getData() != null) {

                        //订单状态 2 已撤销

                        if(response.getData().state == 2){
                            ToastUtils.show(R.string.pay_doctor_cancel_order);
                            // finishByTag closes the screens tagged pay, such as an open voucher,
                            // before the voucher for the server's copy is opened.
                            getAppService().finishByTag("pay");
                            getUser().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
                            PJPayVoucherActivity.launch(PJPayOrderActivity.this,response.getData(),false);


                        }else{
                            // Creates the charge with channel 1, the local amount and order
                            // number, and the child's fchildno or null; only success is handled
                            // here.
                            AnalysisApi.createPJPayCharge(PJPayOrderActivity.this, 1L, orderInfo.amout, orderInfo.orderNo, orderInfo.childInfo != null ? orderInfo.childInfo.fchildno : null, new ApiListener<PaymentChargeResponse>() {
                                @Override
                                public void onSuccess(PaymentChargeResponse response) {
                                    if (response != null && response.getData() != null) {
                                        PaymentChargeResponse.ChargeData data = response.getData();
                                        Intent intent = new Intent(
                                                PJPayOrderActivity.this,
                                                PaymentActivity.class);
                                        // The SDK reads the charge from this extra name.
                                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
                                                data.charge);
                                        PJPayOrderActivity.this.startActivityForResult(intent, resultCode);
                                    } else {
                                        ToastUtils.show("支付失败，请重试");
                                    }
                                }
                            });
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or without RESULT_OK, are ignored; pay_result then
        // carries success, fail or cancel.
        if (requestCode == this.resultCode && resultCode == Activity.RESULT_OK) {

            String result = data.getExtras().getString("pay_result");
            String time = DateUtils2.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss");
            // The pay time comes from the device clock at the moment the result returns, not from
            // the server.
            orderInfo.payTime=time;
            /*成功 */
            if ("success".equals(result)) {

                orderInfo.state=PJPayVoucherActivity.STATE_PAID;//1 支付完成
                orderInfo.payTime=time;
                // Tagged pay screens are closed before the voucher for the paid order opens. Code
                // 7006 is then posted so the order list updates its selected row, and this screen
                // finishes.
                getAppService().finishByTag("pay");
                PJPayVoucherActivity.launch(PJPayOrderActivity.this,orderInfo,false);
                EventBus.getDefault().post(new com.evrodor.module.base.model.event.MessageEvent(7006, orderInfo));
                finish();
                getUser().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
            } else if ("fail".equals(result)) {
                final PaymentFailDialog paymentFailDialog = new PaymentFailDialog(this);
                paymentFailDialog.setOnRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paymentFailDialog.close();
                        // Retry repeats the server check as well as the charge, so an order
                        // cancelled in the meantime is still caught.
                        checkOrderAndPay();
                    }
                });
                paymentFailDialog.show();



            } else if ("cancel".equals(result)) {


            }
            // Logged for every result, including success and cancel.
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg");
            LogUtils.logDebugChunked("PAY", "pay    errorMsg : " + errorMsg + "extraMsg : " + extraMsg);
        }
    }
}
