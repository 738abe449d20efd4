/*
 * Shows one payment order passed in the launching intent and pays it through the payment library's
 * PaymentActivity. onCreate builds the views, fills them from the order, then wires the submit
 * button. On submit with the payment radio checked, the order's state is fetched fresh. State 2
 * sends the user to the voucher screen, and any other state creates a charge and starts
 * PaymentActivity. onActivityResult reads pay_result: on success it marks the order paid, opens
 * the voucher, posts a type 2 PayOrderEvent for the order list and finishes; on fail it offers a
 * retry dialog.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pingplusplus.android.PaymentActivity;
import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.api.response.CreateChargeResponse;
import com.evrodor.yeemiao.api.response.PayOrderResponse;
import com.evrodor.yeemiao.event.PayOrderEvent;
import com.evrodor.yeemiao.util.Logger;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.dialog.PJPayFailedDialog;
import com.evrodor.common.widget.RoundRectTextView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class PayOrderActivity extends ActionBarActivity {

    @BindView(R.id.baby_name)
    TextView mChildName;

    @BindView(R.id.ll_vaccinum_container)
    LinearLayout mVaccineContainer;

    @BindView(R.id.order_money)
    TextView mVaccineMoney;

    @BindView(R.id.alipay_check_box)
    RadioButton mRadio;

    @BindView(R.id.submit)
    RoundRectTextView mSubmit;

    @BindView(R.id.view_container)
    LinearLayout mContainer;

    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    /**
     * Intent extra key under which the caller must put a Serializable PJPayOrderInfo.
     */
    public static final String KEY_PAY_ORDER_INFO = "PayOrderInfo";

    /**
     * Pay-way code sent to API.createCharge. It matches the single payment radio button.
     */
    private final long PAY_WAY_ZFB = 1;

    /**
     * onActivityResult matches this code to pick out the payment screen's result.
     */
    private final int REQUEST_CODE_PAYMENT = 0;
    /**
     * Read once in initDataInfo and changed in place after a successful payment. When null, submit
     * does nothing.
     */
    private PJPayOrderInfo payOrderInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initDataInfo();
        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        setTitle(R.string.pay_order);
        // The content stays hidden behind the loading state until initDataInfo finds an order.
        mContainer.setVisibility(View.GONE);
        mEmptyView.setLoadingStatus();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void initDataInfo() {
        Intent intent = getIntent();
        payOrderInfo = (PJPayOrderInfo) intent.getSerializableExtra(KEY_PAY_ORDER_INFO);

        if(payOrderInfo != null) {
            PJPayOrderInfo.ChildInfo childInfo = payOrderInfo.childInfo;

            // An order without child info shows no name, as createChargePay guards the same
            // value for null.
            String name = childInfo != null ? childInfo.name : null;
            mChildName.setText(name);

            List<PJPayOrderInfo.VccPriceList> priceLists = payOrderInfo.vccPriceList;
            String amout = payOrderInfo.amout;
            // Shows the amount string with a 元 suffix. For example "128" is shown as "128元".
            mVaccineMoney.setText(amout + "元");
            // Rows are rebuilt from scratch: one single-line, ellipsized TextView is added for
            // each price entry.
            if(priceLists != null && priceLists.size() > 0) {
                mVaccineContainer.setVisibility(View.VISIBLE);
                mVaccineContainer.removeAllViews();
                for(int i=0;i<priceLists.size();i++) {
                    PJPayOrderInfo.VccPriceList info = priceLists.get(i);
                    String price = info.price;
                    String vccName = info.vccName;
                    String money = "(" + price + "元)";
                    SpannableStringBuilder text = new SpannableStringBuilder(vccName+money);
                    // Only the bracketed price is grayed. For vccName "AB" and price "50", the
                    // text is "AB(50元)", length 7, and money has length 5. The span therefore
                    // covers indexes 2 to 7.
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_999999)), text.length()-money.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView textView = new TextView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so each row gets 10 px on the left and top.
                    layoutParams.setMargins(10,10,0,0);
                    textView.setLayoutParams(layoutParams);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setSingleLine();
                    textView.setTextColor(getResources().getColor(R.color.gray_595959));
                    textView.setTextSize(14f);
                    textView.setText(text);
                    mVaccineContainer.addView(textView);
                }
            }else {
                mVaccineContainer.setVisibility(View.GONE);
            }
            mContainer.setVisibility(View.VISIBLE);
            mEmptyView.setLoadingStatus();
            mEmptyView.setVisibility(View.GONE);
        }else {
            // Without an order, the content stays hidden and the empty view switches from loading
            // to the network-error state.
            mEmptyView.setNetErrorStatus();
        }

    }

    private void initEvent() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the payment radio checked, no request is made and only a long toast is
                // shown.
                if(mRadio.isChecked()) {
                    createChargePay();
                }else {
                    ToastUtils.showLong("请选择一种支付方式支付");
                }
            }
        });
    }

    private void createChargePay() {
        if(payOrderInfo != null) {
            // Checks the order's current state on the server before charging, so a changed order
            // is caught even if the stored copy is outdated.
            API.orderDetail(PayOrderActivity.this, payOrderInfo!=null?payOrderInfo.orderNo:null, new ResponseListener<PayOrderResponse>() {
                @Override
                public void onSuccess(PayOrderResponse response) {
                    if(response != null && response.getData() != null) {
                        if(response.getData().state == 2) {//该订单已被医生取消
                            ToastUtils.showLong(getString(R.string.pay_doctor_cancel_order));
                            // Finishes whatever the app service holds under the "pay" tag, clears
                            // the child's stored last-update time, and then shows the fetched
                            // order on the voucher screen.
                            getAppService().finishByTag("pay");
                            AccountManager.getInstance().getUser().getCurrentChild().getSP().edit().remove("LAST_UPDATE_ORDER_STATE_TIME").apply();
                            PayVoucherActivity.launch(PayOrderActivity.this,"订单详情", response.getData(), false);
                        }else {
                            // The charge uses the amount and order number from the intent's order.
                            // The child number is null when the order has no child info.
                            API.createCharge(PayOrderActivity.this, PAY_WAY_ZFB, payOrderInfo.amout, payOrderInfo.orderNo,payOrderInfo.childInfo!=null?payOrderInfo.childInfo.fchildno:null, new ResponseListener<CreateChargeResponse>() {
                                @Override
                                public void onSuccess(CreateChargeResponse response) {
                                    if(response != null && response.getData() != null) {
                                        CreateChargeResponse.CreateCharges charge = response.getData();
                                        Intent intent = new Intent(PayOrderActivity.this, PaymentActivity.class);
                                        // The charge goes in under the extra key PaymentActivity
                                        // reads. Its result comes back to onActivityResult with
                                        // REQUEST_CODE_PAYMENT.
                                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge.charge);
                                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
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
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data and its extras must be present, because they are dereferenced
                // without checks here and below.
                String result = data.getExtras().getString("pay_result");
                // payTime is stamped with the current time in yyyy-MM-dd HH:mm:ss format for every
                // result, including fail and cancel.
                String now = TimeUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
                payOrderInfo.payTime = now;
                if (result != null) {
                    switch (result) {
                        case "success"://支付成功
                            payOrderInfo.state = 1;
                            payOrderInfo.payTime = now;
                            getAppService().finishByTag("pay");
                            PayVoucherActivity.launch(PayOrderActivity.this,"电子凭证单", payOrderInfo, false);
                            // PayMyOrderActivity handles type 2 by copying this state and payTime
                            // into the row at its stored position.
                            EventBus.getDefault().post(new PayOrderEvent(2,payOrderInfo));
                            finish();
                            // The same stored last-update time is removed as in the state-2
                            // branch. This runs after finish(), which only schedules the close.
                            AccountManager.getInstance().getUser().getCurrentChild().getSP().edit().remove("LAST_UPDATE_ORDER_STATE_TIME").apply();
                            break;
                        case "fail":
                            final PJPayFailedDialog failedDialog = new PJPayFailedDialog(this);
                            failedDialog.setConfirmOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    failedDialog.close();
                                    // Retrying goes through createChargePay again, which re-checks
                                    // the order state before it creates a new charge.
                                    createChargePay();
                                }
                            });
                            failedDialog.show();
                            break;
                        case "cancel":
                            // A cancelled payment leaves the screen open so the user can submit
                            // again.
                            break;
                    }
                }
                // Both messages are logged for every RESULT_OK return, whatever pay_result was.
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                Logger.d("PAY", "pay    errorMsg : " + errorMsg + "extraMsg : " + extraMsg);
            }
        }
    }
}
