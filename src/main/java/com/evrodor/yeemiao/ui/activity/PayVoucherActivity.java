/*
 * Shows one vaccine payment order passed in through the intent and drives its state: waiting for
 * payment, completed or cancelled. onCreate binds the views and applies each state's labels,
 * button and action-bar entry through orderstatus. It then fills in the child, hospital, order
 * number, price list and amount from the same PJPayOrderInfo. Every callback shares the
 * payOrderInfo field: cancelling through the action-bar entry updates it and posts a
 * PayOrderEvent, and the pay button re-queries the server before opening PayOrderActivity.
 * Whenever the server reports the order cancelled, the LAST_UPDATE_ORDER_STATE_TIME entry in the
 * current child's preferences is removed, and finish asks for the latest state for that purpose.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.api.response.PayOrderResponse;
import com.evrodor.yeemiao.event.PayOrderEvent;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.module.payment.widget.RunningView;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.list.PayVaccineListView;
import com.evrodor.common.widget.RoundRectTextView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PayVoucherActivity extends ActionBarActivity {
    /**
     * Fields are package-private because the generated binder in this package assigns them
     * directly.
     */
    @BindView(R.id.iv_pay_icon)
    RunningView mIcon;//订单状态图标
    @BindView(R.id.baby_code)
    TextView mBabyCode;
    @BindView(R.id.baby_name)
    TextView mBabyName;
    @BindView(R.id.hospital_name)
    TextView mHospital;

    @BindView(R.id.payment_orderTime)
    TextView mOrderDate;// 时间标签
    @BindView(R.id.order_time)
    TextView mOrderTime;//订单时间
    @BindView(R.id.order_num)
    TextView mOrderNumber;//订单编号
    @BindView(R.id.payment_listView)
    PayVaccineListView mListView;//接种疫苗列表
    @BindView(R.id.total_money)
    TextView mMoney;//付款价格
    @BindView(R.id.state_button)
    RoundRectTextView mButton;//按钮
    @BindView(R.id.payment_c_tel)
    TextView mTel;//联系电话
    @BindView(R.id.ll_phone_container)
    LinearLayout mPhoneContainer;

    @BindView(R.id.ll_payment_container)
    LinearLayout mContainer;
    @BindView(R.id.payment_empty_view)
    EmptyView mEmpty;

    /**
     * State codes as carried in PJPayOrderInfo.state; orderstatus handles PAY_STATUS and
     * PAY_PAYMENT alike.
     */
    public static final int CANCEL_STATUS = 2;//取消状态
    public static final int COMPLETE_STATUS = 1;//完成状态
    public static final int PAY_STATUS = 0;//未支付状态
    public static final int PAY_PAYMENT = 3;//支付时状态

    /**
     * Intent keys shared by launch, initView and the hand-off to PayOrderActivity.
     */
    private static final String KEY_TITLE = "title";
    private static final String PAY_ORDER_INFO = "PayOrderInfo";


    /**
     * The order shown on this screen. It is read from the intent in initView, then replaced or
     * modified by the server callbacks.
     */
    private PJPayOrderInfo payOrderInfo;

    /**
     * @param bundle
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // initView must run first, because it sets the layout and binds the fields that
        // initDataInfo writes to.
        super.onCreate(bundle);
        initView();
        initDataInfo();
    }

    private void initView() {
        //加载布局
        setContentView(R.layout.activity_payment_order_detail);
        //注解
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra(KEY_TITLE);
        setTitle(title);

        // Shows the loading state until initDataInfo fills in the order later in the same
        // onCreate.
        mContainer.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.setLoadingStatus();
        // state is read straight from this extra, so the activity expects a non-null order in the
        // intent, which launch supplies from its argument.
        payOrderInfo = (PJPayOrderInfo) intent.getSerializableExtra(PAY_ORDER_INFO);
        int state = payOrderInfo.state;
        orderstatus(state);
    }

    private void initDataInfo() {
        // A null order leaves the fields empty but still swaps the loading view for the container
        // below.
        if (payOrderInfo != null) {
            PJPayOrderInfo.ChildInfo childInfo = payOrderInfo.childInfo;
            if (childInfo != null) {
                mBabyCode.setText(childInfo.fchildno);
                String genders;
                // A gender of 0 shows 女 (female) and any other value shows 男 (male); for example,
                // 1 gives the name followed by (男).
                if (childInfo.gender == 0) {
                    genders = "女";
                } else {
                    genders = "男";
                }
                mBabyName.setText(childInfo.name + "(" + genders + ")");
            }
            mHospital.setText(payOrderInfo.hospitalName);
            mOrderNumber.setText(payOrderInfo.orderNo);

            List<PJPayOrderInfo.VccPriceList> vccPriceList = payOrderInfo.vccPriceList;
            mListView.initAdapter(vccPriceList);

            // The span covers only the last character, the 元 suffix, and sets it to 14dp (true
            // means dip). For example, amout 120 gives "120元" with the span over index 3 to 4.
            String amountStr = payOrderInfo.amout + "元";
            SpannableStringBuilder ssb = new SpannableStringBuilder(amountStr);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
            ssb.setSpan(sizeSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMoney.setText(ssb);
        }
        // Reached with or without an order, so the loading view never stays up after onCreate.
        mContainer.setVisibility(View.VISIBLE);
        mEmpty.setVisibility(View.GONE);
    }

    /**
     * tel click
     */
    private void callPhone() {
        // ACTION_DIAL opens the dialer and needs no call-phone permission; the number is
        // whatever text mTel holds when it is tapped, trimmed.
        mTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = mTel.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
    }

    /**
     * the order of status
     *
     * @param status
     */
    private void orderstatus(int status) {
        // Sets the time label, icon, phone row, main button and action-bar entry for one state,
        // then writes the matching time. It is called from initView and again whenever a callback
        // learns of a cancellation.
        String time;
        switch (status) {
            // There is no break, so PAY_STATUS falls through and is handled the same as
            // PAY_PAYMENT.
            case PAY_STATUS:
                //初始化：[0:待支付,1:已支付,2:已取消],
            case PAY_PAYMENT:
                //待支付
                mContainer.setVisibility(View.VISIBLE);
                mEmpty.setVisibility(View.GONE);
                mOrderDate.setText(R.string.pay_order_status);
                mIcon.setVisibility(View.GONE);
                //cancel order
                setRightButton();

                mPhoneContainer.setVisibility(View.GONE);
                mButton.setRectColor(getResources().getColor(R.color.blue_theme));
                mButton.setText(R.string.go_pay);
                mButton.setClickable(true);
                // go pay
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pay button re-checks the order on the server; isCancelOrder then
                        // either switches to the cancelled view or opens payment.
                        isCancelOrder();
                    }
                });
                // Times arrive as yyyy-MM-dd HH:mm:ss and are shown without seconds. A null order
                // passes null to the formatter.
                String orderTime = payOrderInfo != null ? payOrderInfo.orderTime : null;
                time = TimeUtils.format(orderTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                break;
            case COMPLETE_STATUS:
                // Unlike the pending case, no cancel entry is added here; the action bar is reset
                // instead.
                resetActionBar();

                //完成状态
                mOrderDate.setText(R.string.pay_date);
                String payTime = payOrderInfo.payTime;
                if (StringUtils.isEmpty(payTime)) {
                    mIcon.setVisibility(View.GONE);
                } else {
                    Date date = TimeUtils.parse(payTime, "yyyy-MM-dd HH:mm:ss");
                    Calendar today = Calendar.getInstance();
                    int yearT = today.get(Calendar.YEAR);
                    int monthT = today.get(Calendar.MONTH);
                    int dayT = today.get(Calendar.DAY_OF_MONTH);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int yearC = cal.get(Calendar.YEAR);
                    int monthC = cal.get(Calendar.MONTH);
                    int dayC = cal.get(Calendar.DAY_OF_MONTH);

                    // The icon shows when none of today's year, month or day is greater than the
                    // payment's. A payment made today gives equal parts and shows it; one made the
                    // previous day in the same month gives dayT greater than dayC and hides it.
                    if (yearT <= yearC && monthT <= monthC && dayT <= dayC) {
                        mIcon.setVisibility(View.VISIBLE);
                    } else {
                        mIcon.setVisibility(View.GONE);
                    }
                }
                /**
                 * tel click
                 */
                mPhoneContainer.setVisibility(View.VISIBLE);
                // The phone row is visible only in this state, and this is the only place the dial
                // listener is attached.
                callPhone();
                mButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                mButton.setText(R.string.finished);
                // Greyed out and not clickable, so a completed order offers no further action.
                mButton.setClickable(false);

                String payTime2 = payOrderInfo != null ? payOrderInfo.payTime : null;
                time = TimeUtils.format(payTime2, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                break;
            case CANCEL_STATUS:
                //已取消状态
                mOrderDate.setText(R.string.pay_order_cancel);
                mIcon.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.GONE);
                // Called here as well, so a cancellation made from the action-bar entry resets the
                // bar that the pending state set up.
                resetActionBar();
                mButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                mButton.setText(R.string.canceled);
                mButton.setClickable(false);
                String cancelTime = payOrderInfo != null ? payOrderInfo.cancelTime : null;
                time = TimeUtils.format(cancelTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                break;
            default:
                // Unknown states leave the other views as they are and only clear the time text.
                time = null;
                break;
        }
        mOrderTime.setText(time);
    }

    private void isCancelOrder() {
        // Queries the server with the order number. Nothing happens if the response or its data is
        // null.
        String payNumber = payOrderInfo != null ? payOrderInfo.orderNo : null;
        API.orderDetail(PayVoucherActivity.this, payNumber, new ResponseListener<PayOrderResponse>() {
            @Override
            public void onSuccess(PayOrderResponse payOrderResponse) {
                if (payOrderResponse != null && payOrderResponse.getData() != null) {
                    int state = payOrderResponse.getData().state;
                    // A server-side cancellation replaces the local order and redraws the screen.
                    // It also shows a notice and removes the cached timestamp entry.
                    if (state == CANCEL_STATUS) {
                        payOrderInfo = payOrderResponse.getData();
                        orderstatus(state);
                        ToastUtils.showLong(getString(R.string.pay_doctor_cancel_order));
                        AccountManager.getInstance().getUser().getCurrentChild().getSP().edit().remove("LAST_UPDATE_ORDER_STATE_TIME").apply();
                    } else {
                        // Otherwise the local order, not the server copy, is handed to
                        // PayOrderActivity under the same extra key.
                        Intent intent = new Intent(PayVoucherActivity.this, PayOrderActivity.class);
                        intent.putExtra(PAY_ORDER_INFO, payOrderInfo);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void setRightButton() {
        // Adds the cancel entry to the action bar. Each tap opens a confirmation dialog, and only
        // its confirm action sends the cancel request.
        addButton(new ActionBarHost.ButtonConfig(getResources().getString(R.string.pay_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleChooseDialog.show(PayVoucherActivity.this, R.string.pay_cancel_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cancel request identifies the order by its id, not by its order
                        // number.
                        Long id = payOrderInfo.id;
                        API.orderCancel(PayVoucherActivity.this, id, new ResponseListener<NullDataResponse>() {
                            @Override
                            public void onSuccess(NullDataResponse nullDataResponse) {
                                // The cancel time is stamped locally with the current time in the
                                // server's format, so orderstatus(CANCEL_STATUS) can show it
                                // without a reload.
                                String cancelTime = TimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                                payOrderInfo.cancelTime = cancelTime;
                                orderstatus(CANCEL_STATUS);
                                ToastMaster.shortToast("取消订单成功");
                                // state is set after the redraw, which does not read it, and
                                // before the event, so listeners receive an order already marked
                                // cancelled.
                                payOrderInfo.state = CANCEL_STATUS;
                                EventBus.getDefault().post(new PayOrderEvent(CANCEL_STATUS, payOrderInfo));
                                // The same cache removal as in isCancelOrder and finish.
                                AccountManager.getInstance().getUser().getCurrentChild().getSP().edit().remove("LAST_UPDATE_ORDER_STATE_TIME").apply();
                            }
                        });
                    }
                });
            }
        }));
    }


    /**
     * jump to this activity
     *
     * @param context
     * @param title
     * @param payOrderInfo
     */
    public static void launch(Context context, String title, PJPayOrderInfo payOrderInfo, boolean flag) {
        Intent intent = new Intent(context, PayVoucherActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(PAY_ORDER_INFO, payOrderInfo);
        // flag adds FLAG_ACTIVITY_NEW_TASK, which Android requires when context is not an
        // Activity.
        if (flag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initPage() {
        //把当前页面添加到栈
        startPage("pay");
    }

    @Override
    public void finish() {

        // The request is sent and super.finish runs at once without waiting for it. The callback
        // only clears the cached timestamp entry when the server reports the order cancelled.
        String payNumber = payOrderInfo != null ? payOrderInfo.orderNo : null;
        //请求最新的订单状态
        API.orderDetail(PayVoucherActivity.this, payNumber, new ResponseListener<PayOrderResponse>() {
            @Override
            public void onSuccess(PayOrderResponse payOrderResponse) {
                if (payOrderResponse != null && payOrderResponse.getData() != null) {
                    int status = payOrderResponse.getData().state;
                    if (status == CANCEL_STATUS) {
                        AccountManager.getInstance().getUser().getCurrentChild().getSP().edit().remove("LAST_UPDATE_ORDER_STATE_TIME").apply();
                    }
                }
            }
        });

        super.finish();
    }
}
