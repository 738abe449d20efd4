/*
 * Shows a payment screen for an order passed in the launching intent: the child's name, the total
 * amount and one line per vaccine with its price. A loading placeholder covers the content until
 * the order is read, and it turns into an error state when the order is missing. Submit works only
 * with the payment option checked. It first re-fetches the order's detail; if the server reports
 * state 2, it opens a voucher screen, and otherwise it creates a charge and hands it to the Ping++
 * PaymentActivity. The result comes back in onActivityResult. Success marks the local order paid,
 * posts an event and closes the pay screens; failure offers a retry that repeats the same
 * fetch-then-charge sequence.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.evrodor.yeemiao.event.PJPayOrderEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.PJPayCreateChargeResponse;
import com.evrodor.yeemiao.model.api.response.PJPayOrderResponse;
import com.evrodor.yeemiao.util.Logger;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.dialog.PJPayFailedDialog;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PJPayOrderActivity extends ActionBarActivity {

    /**
     * The launcher must put a serializable PJPayOrderInfo under this key; without it the screen
     * stays in the net-error state.
     */
    public static final String KEY_PAY_ORDER_INFO = "PJPayOrderInfo";

    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.view_container)
    LinearLayout mContainer;
    @BindView(R.id.baby_name)
    TextView mChildName;
    @BindView(R.id.alipay_check_box)
    RadioButton mRadio;
    @BindView(R.id.submit)
    RoundRectTextView mSubmit;
    @BindView(R.id.order_money)
    TextView mVaccineMoney;
    @BindView(R.id.ll_vaccinum_container)
    LinearLayout mVaccineContainer;


    /**
     * This is read once in initDataInfo and stays null when the extra is absent, which makes
     * createChargePay do nothing. On a successful payment it is updated and forwarded to the
     * voucher screen and the event.
     */
    private PJPayOrderInfo payOrderInfo;
    /**
     * The payment-way code passed to pjCreateCharge; it is the only way this screen ever sends.
     */
    private final long PAY_WAY_ZFB = 1;
    /**
     * onActivityResult matches on this code to pick out the payment result.
     */
    private final int REQUEST_CODE_PAYMENT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initView sets the layout and binds the fields that initDataInfo and
        // initEvent then use.
        initView();
        initDataInfo();
        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_pj_pay);
        ButterKnife.bind(this);

        setTitle(R.string.pay_order);

        // The content stays hidden behind the loading placeholder until initDataInfo finds an
        // order.
        this.mContainer.setVisibility(View.GONE);
        this.mEmptyView.setLoadingStatus();
        this.mEmptyView.setVisibility(View.VISIBLE);

    }

    private void initDataInfo() {

        Intent intent = getIntent();
        this.payOrderInfo = (PJPayOrderInfo) intent.getSerializableExtra(KEY_PAY_ORDER_INFO);

        if (this.payOrderInfo != null) {

            PJPayOrderInfo.ChildInfo childInfo = this.payOrderInfo.getChildInfo();
            // An order without child info shows no name, as createChargePay guards the same
            // value for null.
            String name = childInfo != null ? childInfo.getName() : null;
            this.mChildName.setText(name);

            List<PJPayOrderInfo.VccPriceList> vccPriceList = payOrderInfo.getVccPriceList();
            String amount = this.payOrderInfo.getAmout();
            // The amount string is shown unformatted with the yuan sign appended, for example
            // "120.00" becomes "120.00元".
            this.mVaccineMoney.setText(""+ amount + "元");

            if (vccPriceList != null && vccPriceList.size() > 0) {

                mVaccineContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps exactly one row per price entry in the container.
                mVaccineContainer.removeAllViews();

                for (int i =0 ; i < vccPriceList.size(); i++) {
                    PJPayOrderInfo.VccPriceList priceList = vccPriceList.get(i);
                    String price = priceList.getPrice();
                    String vccName = priceList.getVccName();

                    // For a name "X" and price "50" the text is "X(50元)". The span starts at
                    // length minus prices.length(), so only "(50元)" is grey 999999, while the name
                    // keeps the 595959 text colour.
                    String prices = "(" + price + "元)";
                    SpannableStringBuilder ssb = new SpannableStringBuilder(vccName + prices);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.gray_999999));
                    ssb.setSpan(fcs, ssb.length() - prices.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextView tv = new TextView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so these margins do not scale with screen density.
                    layoutParams.setMargins(10,10,0,0);
                    tv.setLayoutParams(layoutParams);
                    tv.setEllipsize(TextUtils.TruncateAt.END );
                    tv.setSingleLine();
                    tv.setTextColor(getResources().getColor(R.color.gray_595959));
                    // With no unit given, the size is in sp.
                    tv.setTextSize(14);
                    tv.setText(ssb);

                    mVaccineContainer.addView(tv);
                }
            } else {
                // A null or empty price list hides the vaccine area entirely.
                mVaccineContainer.setVisibility(View.GONE);
            }

            this.mContainer.setVisibility(View.VISIBLE);
            this.mEmptyView.setLoadingStatus();
            this.mEmptyView.setVisibility(View.GONE);

        } else {
            // With no order, the loading view switches to the network-error state and mContainer
            // stays hidden.
            this.mEmptyView.setNetErrorStatus();
        }

    }

    private void initEvent() {
        mRadio.isOpposedToCheck(false);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the option checked, only a toast is shown and no request is sent.
                if (mRadio.isChecked()) {
                    createChargePay();
                }else {
                    ToastMaster.shortToast("请选择一种支付方式支付");
                }
            }
        });

    }

    private void createChargePay() {
        if (payOrderInfo != null) {

            // The order is re-fetched from the server before charging, so the state check below
            // uses current data rather than the intent's copy. Responses without data end the flow
            // silently.
            API.pjOrderDetail(this, payOrderInfo != null ? payOrderInfo.getOrderNo() : null, new ResponseListener<PJPayOrderResponse>() {
                @Override
                public void onSuccess(PJPayOrderResponse pjPayOrderResponse) {

                    if (pjPayOrderResponse != null && pjPayOrderResponse.getData() != null) {

                        // In this case the activities tagged "pay" are finished, and the voucher
                        // screen gets the server's fresh order rather than the local payOrderInfo.
                        if (pjPayOrderResponse.getData().getState() == 2) { // 医生已取消该订单
                            ToastMaster.shortToast(R.string.pay_doctor_cancel_order);
                            getActivityStack().finishByTag("pay");
                            getUser().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
                            PJPayVoucherActivity.launch(PJPayOrderActivity.this, "订单详情", pjPayOrderResponse.getData(), false);

                        } else {

                            // Any other state creates a charge from the locally held amount and
                            // order number, plus the child number when child info exists. A
                            // response with null data leaves the user on this screen with no
                            // message.
                            API.pjCreateCharge(PJPayOrderActivity.this, PAY_WAY_ZFB, payOrderInfo.getAmout(), payOrderInfo.getOrderNo(), payOrderInfo.getChildInfo() != null ? payOrderInfo.getChildInfo().getFchildno() : null, new ResponseListener<PJPayCreateChargeResponse>() {
                                @Override
                                public void onSuccess(PJPayCreateChargeResponse pjPayCreateChargeResponse) {
                                    if (pjPayCreateChargeResponse != null && pjPayCreateChargeResponse.getData() != null) {
                                        PJPayCreateChargeResponse.CreateCharges data = pjPayCreateChargeResponse.getData();

                                        Intent intent = new Intent(PJPayOrderActivity.this, PaymentActivity.class);
                                        // The charge goes under the extra key that PaymentActivity
                                        // reads. The outcome returns through onActivityResult with
                                        // REQUEST_CODE_PAYMENT.
                                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data.charge);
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
        // Only RESULT_OK results for the payment request are handled; every other combination is
        // ignored.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {

                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceled
                 */

                String currentTime = TimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                // The pay time is set before branching, so a failed or cancelled attempt also
                // stamps payOrderInfo with the current time.
                this.payOrderInfo.setPayTime(currentTime);
                if ("success".equals(result)) {
                    // 支付成功后更新支付状态为----已支付
                    this.payOrderInfo.setState(1);
                    this.payOrderInfo.setPayTime(currentTime);

                    // The steps run in order: pay-tagged activities are finished, then the voucher
                    // opens with the updated order (state 1). Next, event code 2 is posted with
                    // that same order, and this activity finishes. Last, the child's
                    // LAST_UPDATE_ORDER_STATE_TIME preference is removed.
                    getActivityStack().finishByTag("pay");
                    PJPayVoucherActivity.launch(this, "电子凭证单", this.payOrderInfo, false);
                    EventBus.getDefault().post(new PJPayOrderEvent(2, payOrderInfo));
                    this.finish();
                    getUser().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");

                } else if ("fail".equals(result)) {
                    // The dialog's confirm closes it and reruns createChargePay, so a retry checks
                    // the order state again before creating a new charge.
                    final PJPayFailedDialog failedDialog  = new PJPayFailedDialog(this);
                    failedDialog.setConfirmOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            failedDialog.close();

                            createChargePay();
                        }
                    });
                    failedDialog.show();
                } else if ("cancel".equals(result)) {

                }
                // The error and extra messages are read and logged for every RESULT_OK outcome,
                // including success and cancel.
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息

                Logger.d("PAY", "pay    errorMsg : "+errorMsg + "extraMsg : " + extraMsg);
            }
        }
    }
}
