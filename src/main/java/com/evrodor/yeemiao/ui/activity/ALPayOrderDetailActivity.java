/*
 * Shows a single order passed in the launching Intent under the key "data": it fills in the order
 * number, vaccine list, amount, child name, code and hospital, then switches the layout by the
 * order's status. Statuses 1 and 3 show a pay button that opens ALPayOrderActivity, plus an
 * action-bar button that cancels through API.alCancelOrder. A successful cancel posts an
 * ALPayOrderEvent and closes the screen. Statuses 4 to 7 each show a state icon, a colored text
 * and a labelled time. `launch` builds the Intent that `initDataInfo` reads back.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ALPayOrderEvent;
import com.evrodor.module.base.manager.PayManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.ALPayOrderInfo;
import com.evrodor.module.base.model.vo.ALPayVaccineInfo;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ALPayOrderDetailActivity extends ActionBarActivity {
    @BindView(R.id.ll_stateContainer)
    LinearLayout mStateContainer;
    @BindView(R.id.view_margin)
    View margin;
    @BindView(R.id.iv_detail_stateIcon)
    ImageView mStateIcon;
    @BindView(R.id.tv_detail_stateText)
    TextView mStateText;
    @BindView(R.id.vl_vaccineContainer)
    ALPayVaccineLinearLayout mVaccineContainer;
    @BindView(R.id.tv_detail_money)
    TextView mMoney;
    @BindView(R.id.tv_childCode)
    TextView mChildCode;
    @BindView(R.id.tv_childName)
    TextView mChildName;
    @BindView(R.id.tv_hospitalAddress)
    TextView mHospitalAddress;
    @BindView(R.id.tv_time)
    TextView mTime;
    @BindView(R.id.tv_child_time)
    TextView mChildTime;
    @BindView(R.id.tv_orderNumber)
    TextView mOrderNumber;
    @BindView(R.id.rt_pay_payButton)
    RoundRectTextView mPayButton;
    @BindView(R.id.ll_order_bgContainer1)
    LinearLayout mBgContainer1;
    @BindView(R.id.ll_order_bgContainer2)
    LinearLayout mBgContainer2;
    @BindView(R.id.view_line)
    View mLine;
    @BindColor(R.color.green_67d668)
    int green67d668;
    @BindColor(R.color.gray_878787)
    int gray878787;


    /**
     * Copied from the order in `initDataInfo`; the pay and cancel click handlers read it when
     * clicked.
     */
    private String orderNo;
    /**
     * Null until `initDataInfo` reads the Intent. `stateType` and the click handlers dereference
     * it, so they depend on that step having found an order.
     */
    private ALPayOrderInfo ALPayOrderInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_al_pay_order_detail);
        // Binding must follow `setContentView`, since views are looked up in the inflated content.
        // It must also precede `initDataInfo`, which writes to those fields.
        ButterKnife.bind(this);
        setTitle(R.string.order_detail);
        initDataInfo();
    }

    private void initDataInfo() {
        ALPayOrderInfo = (ALPayOrderInfo) getIntent().getSerializableExtra("data");
        // Without the extra the screen closes at once. The else branch keeps the view setup from
        // running on a null order, because `finish` does not end `onCreate` by itself.
        if (ALPayOrderInfo == null) {
            finish();
        } else {
            orderNo= ALPayOrderInfo.getOrderNo();
            mOrderNumber.setText(orderNo);
            List<ALPayVaccineInfo> orderDetailList = ALPayOrderInfo.getOrderDetailList();
            // A null or empty detail list hides the vaccine container rather than passing nothing
            // to it.
            if (orderDetailList != null && orderDetailList.size() > 0) {
                mVaccineContainer.setVaccineInfo(orderDetailList);
            } else {
                mVaccineContainer.setVisibility(View.GONE);
            }
            int status = ALPayOrderInfo.getStatus();
            stateType(status);
            String amount = ALPayOrderInfo.getAmount();
            mMoney.setText(PayManager.getInstance().spanMoney(amount));
            String childName = PayManager.getInstance().getChildName(ALPayOrderInfo.getConsumerName(), ALPayOrderInfo.getGender());
            mChildName.setText(childName);
            mChildCode.setText(ALPayOrderInfo.getCode());
            mHospitalAddress.setText(ALPayOrderInfo.getHospitalName());
        }
    }


    /**
     * Every view this method toggles is first reset to a base state: the state container is
     * visible, and the pay button, margin, line and first background container are hidden. Each
     * case then changes only what differs. Any status outside 1 and 3 to 7 keeps that base state
     * without a state icon, text or time set here. For example, status 6 also shows
     * `mBgContainer1` and `mLine`, swaps `mBgContainer2`'s background, and fills the time from the
     * apply-refund time.
     */
    private void stateType(int type) {
        mBgContainer1.setVisibility(View.GONE);
        mBgContainer2.setBackgroundResource(R.drawable.bg_make_an_appoint_grey_up);
        mPayButton.setVisibility(View.GONE);
        mStateContainer.setVisibility(View.VISIBLE);
        margin.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        switch (type) {
            case 1:
            case 3:
                // Statuses 1 and 3 share this branch: the state banner is swapped for the pay
                // button and the margin view.
                mStateContainer.setVisibility(View.GONE);
                mPayButton.setVisibility(View.VISIBLE);
                margin.setVisibility(View.VISIBLE);
                mChildTime.setText("订单生成时间：");
                String orderTime = ALPayOrderInfo.getOrderTime();
                mTime.setText(formatTime(orderTime));
                mPayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ALPayOrderActivity.launch(ALPayOrderDetailActivity.this, orderNo, (ArrayList<ALPayVaccineInfo>) ALPayOrderInfo.getOrderDetailList());
                    }
                });
                // `stateType` runs once per `onCreate` through `initDataInfo`, so this action-bar
                // button is added once per screen instance.
                addButton(new ActionBarHost.ButtonConfig("取消订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        API.alCancelOrder(ALPayOrderDetailActivity.this, orderNo, new ResponseListener<NullDataResponse>() {
                            @Override
                            public void onSuccess(NullDataResponse response) {
                                ToastMaster.shortToast("取消订单成功");
                                // The event with code 1 goes to the default EventBus before the
                                // screen finishes, so other subscribers can react to the cancel.
                                EventBus.getDefault().post(new ALPayOrderEvent(1));
                                ALPayOrderDetailActivity.this.finish();
                            }

                            @Override
                            public void onError(HError error) {
                                // Errors get only the listener's default handling; the screen
                                // stays open.
                                super.onError(error);
                            }
                        });
                    }
                }));
                break;
            case 4:
                mStateIcon.setImageResource(R.drawable.al_icon_done_green);
                mStateText.setText(R.string.pay_already_complete);
                mStateText.setTextColor(green67d668);
                mChildTime.setText(R.string.f_time);
                String orderFinishTime = ALPayOrderInfo.getOrderfinishTime();
                mTime.setText(formatTime(orderFinishTime));
                break;
            case 5:
                mStateIcon.setImageResource(R.drawable.al_icon_cancel_grey);
                mStateText.setText(R.string.pay_cancel_order);
                mStateText.setTextColor(gray878787);
                mChildTime.setText("订单取消时间：");
                String orderCancelTime = ALPayOrderInfo.getOrdercancelTime();
                mTime.setText(formatTime(orderCancelTime));
                break;
            case 6:
                mStateIcon.setImageResource(R.drawable.al_icon_cancel_grey);
                mStateText.setText(R.string.pay_refund);
                mStateText.setTextColor(gray878787);
                mBgContainer1.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                mBgContainer2.setBackgroundResource(R.drawable.al_pay_info_state_bg);
                mChildTime.setText("申请退款时间：");
                String applyRefundTime = ALPayOrderInfo.getApplyRefundTime();
                mTime.setText(formatTime(applyRefundTime));
                break;
            case 7:
                mStateIcon.setImageResource(R.drawable.al_icon_cancel_grey);
                mStateText.setText(R.string.pay_already_refund);
                mStateText.setTextColor(gray878787);
                mChildTime.setText("退款时间：");
                String refundTime = ALPayOrderInfo.getRefundTime();
                mTime.setText(formatTime(refundTime));
                break;
            default:
                break;

        }

    }

    /**
     * Hands the page key "pay" to the base activity's `startPage`.
     */
    @Override
    protected void initPage() {
        startPage("pay");
    }

    /**
     * Null or empty input returns null, which a TextView shows as empty text. Otherwise a time in
     * yyyy-MM-dd HH:mm:ss form is reformatted to yyyy-MM-dd HH:mm, dropping the seconds.
     */
    private String formatTime(String time) {
        String createTime = null;
        if (!StringUtils.isEmpty(time)) {
            createTime = TimeUtils.format(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        }
        return createTime;
    }

    /**
     * The order is put under "data", the same key `initDataInfo` reads with getSerializableExtra.
     * A null `data` makes the new screen finish straight away.
     */
    public static void launch(Context context, ALPayOrderInfo data) {
        Intent intent = new Intent(context, ALPayOrderDetailActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }
}
