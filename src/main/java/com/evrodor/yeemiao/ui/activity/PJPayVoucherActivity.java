/*
 * Shows one vaccine payment order passed in through the launching Intent and lets the user pay it,
 * cancel it or call a phone number, depending on its state. onCreate binds the layout and draws
 * the state-specific label, buttons and time through orderstatus, then fills in the child,
 * hospital, order number, vaccine list and amount. The pay button asks the server for the order
 * again before opening the pay screen, and the action-bar cancel action calls the cancel API. Both
 * paths redraw through orderstatus, so each state change is rendered by that one method.
 * payOrderInfo is the state that all of these read and replace.
 */
package com.evrodor.yeemiao.ui.activity;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.PJPayOrderEvent;
import com.evrodor.yeemiao.manager.PayManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.PJPayOrderResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.RunningView;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.list.PJPayVaccineListView;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PJPayVoucherActivity extends ActionBarActivity {

    private static final String KEY_TITLE = "title";
    private static final String PAY_ORDER_INFO = "PJPayOrderInfo";
    /**
     * Order shown on screen. It is read from the Intent in initView, replaced by the server copy
     * when a re-query returns completed or cancelled, and updated in place after a successful
     * cancel.
     */
    private PJPayOrderInfo payOrderInfo;
    /**订单状态 0、3待付款  1完成  2取消**/





    @BindView(R.id.iv_pay_icon)
    RunningView mIcon;
    @BindView(R.id.baby_code)
    TextView mBabyCode;
    @BindView(R.id.baby_name)
    TextView mBabyName;
    @BindView(R.id.hospital_name)
    TextView mHospital;
    @BindView(R.id.payment_orderTime)
    TextView mOrderDate;
    @BindView(R.id.order_time)
    TextView mOrderTime;
    @BindView(R.id.order_num)
    TextView mOrderNumber;
    @BindView(R.id.payment_listView)
    PJPayVaccineListView mListView;
    @BindView(R.id.total_money)
    TextView mMoney;
    @BindView(R.id.state_button)
    RoundRectTextView mButton;
    @BindView(R.id.payment_c_tel)
    TextView mTel;
    @BindView(R.id.ll_phone_container)
    LinearLayout mPhoneContainer;
    @BindView(R.id.ll_payment_container)
    LinearLayout mContainer;
    @BindView(R.id.payment_empty_view)
    EmptyView mEmpty;


    /**
     * States 0 and 3 are both handled as awaiting payment in orderstatus. A value outside these
     * four matches no branch and leaves the time text null.
     */
    public static final int PAY_STATUS = 0;
    public static final int COMPLETE_STATUS = 1;
    public static final int CANCEL_STATUS = 2;
    public static final int PAY_PAYMENT = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because it binds the views and loads the payOrderInfo that
        // initDataInfo reads.
        initView();
        initDataInfo();

    }

    private void initView(){
        setContentView(R.layout.activity_pj_payment_order_detail);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra(KEY_TITLE);
        setTitle(title);
        // The content stays hidden behind a loading empty view until initDataInfo, or the
        // awaiting-payment branch of orderstatus, swaps the two.
        mContainer.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.setLoadingStatus();
        payOrderInfo = (PJPayOrderInfo) intent.getSerializableExtra(PAY_ORDER_INFO);
        // finish does not stop onCreate, so initDataInfo still runs afterwards and relies on its
        // own null check.
        if(payOrderInfo == null){
            finish();
            return;
        }

        int state = payOrderInfo.getState();
        orderstatus(state);
    }

    private void initDataInfo(){
        if(payOrderInfo != null){
            PJPayOrderInfo.ChildInfo childInfo = payOrderInfo.getChildInfo();
            if(childInfo != null){
                mBabyCode.setText(childInfo.getFchildno());
                // The gender number is turned into a string by concatenation before PayManager
                // combines it with the name.
                String name = PayManager.getDefault().getChildName(childInfo.getName(),childInfo.getGender()+"");
                mBabyName.setText(name);
            }
            mHospital.setText(payOrderInfo.getHospitalName());
            mOrderNumber.setText(payOrderInfo.getOrderNo());
            List<PJPayOrderInfo.VccPriceList> vccPriceList = payOrderInfo.getVccPriceList();
            mListView.initAdapter(vccPriceList);
            // The span covers only the last character, the yuan sign, and prints it at 14 dip. For
            // an amount of 120 the text is "120元" and the span runs from index 3 to 4.
            SpannableStringBuilder ssb = new SpannableStringBuilder(payOrderInfo.getAmout()+"元");
            ssb.setSpan(new AbsoluteSizeSpan(14, true), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMoney.setText(ssb);
        }

        mContainer.setVisibility(View.VISIBLE);
        mEmpty.setVisibility(View.GONE);
    }


    /**
     * 拨打客服电话
     */
    private void callPhone() {
        // Only attaches the listener. The dial intent is built at tap time from whatever number
        // mTel shows, and ACTION_DIAL opens the dialer without placing the call.
        mTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mTel.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
    }
    /**
     *  订单详情
     */
    private void orderstatus(int state) {
        // Each branch picks the order, pay or cancel timestamp to show and reformats it from
        // "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm", which drops the seconds.
        String orderDate = null;
        switch (state) {
            case PAY_STATUS:
            case PAY_PAYMENT://待付款
                // This branch reveals the content at once. For the other states, initDataInfo does
                // it once the fields are filled.
                mContainer.setVisibility(View.VISIBLE);
                mEmpty.setVisibility(View.GONE);
                mOrderDate.setText(R.string.pay_order_status);
                mIcon.setVisibility(View.GONE);
                // Adds the cancel action to the action bar only for orders awaiting payment. The
                // completed and cancelled branches hide that right view again.
                setRightButton();
                mPhoneContainer.setVisibility(View.GONE);
                mButton.setRectColor(getResources().getColor(R.color.blue_theme));
                mButton.setText(R.string.go_pay);
                mButton.setClickable(true);
                mButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click first asks the server for the current state. An order already
                        // completed or cancelled there is redrawn here instead of going to the pay
                        // screen.
                        isCancelOrder();
                    }
                });
                orderDate = payOrderInfo == null ? null : payOrderInfo.getOrderTime();
                orderDate = TimeUtils.format(orderDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                break;
            case COMPLETE_STATUS://已完成
                getActionBarHost().getRightView().setVisibility(View.GONE);
                mOrderDate.setText(R.string.pay_date);
                // The running icon is shown only when the pay time falls on the current calendar
                // day, as the checks below decide.
                String payDate = payOrderInfo.getPayTime();
                if(StringUtils.isEmpty(payDate)){
                	mIcon.setVisibility(View.GONE);
                }else{
                	Date parse = TimeUtils.parse(payDate, "yyyy-MM-dd HH:mm:ss");
                	Calendar currentCalendar = Calendar.getInstance();
                	int currentYear = currentCalendar.get(Calendar.YEAR);
                	int currentMonth = currentCalendar.get(Calendar.MONTH);
                	int currentDay = currentCalendar.get(Calendar.DATE);
                	
                	// The same Calendar is reused, so today's fields must be read before setTime
                	// moves it to the pay date.
                	currentCalendar.setTime(parse);
                	int firstYear = currentCalendar.get(Calendar.YEAR);
                	int firstMonth = currentCalendar.get(Calendar.MONTH);
                	int firstDay = currentCalendar.get(Calendar.DATE);
                	// Compares the date fields one by one. If the order was paid earlier today,
                	// the year, month and day are all equal, so the icon shows. If it was paid on
                	// an earlier day of this month, currentDay is larger, so the icon hides.
                	if(currentYear>firstYear||currentMonth>firstMonth||currentDay>firstDay){
                		mIcon.setVisibility(View.GONE);
                	}else{
                		mIcon.setVisibility(View.VISIBLE);
                	}
                }
                	
                
                mPhoneContainer.setVisibility(View.VISIBLE);
                // The phone row and its dial listener are set up only for completed orders.
                callPhone();
                mButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                mButton.setText(R.string.finished);
                mButton.setClickable(false);
                orderDate = payOrderInfo == null ? null : payOrderInfo.getPayTime();
                orderDate = TimeUtils.format(orderDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                break;
            case CANCEL_STATUS://取消
                mOrderDate.setText(R.string.pay_order_cancel);
                mIcon.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.GONE);
                getActionBarHost().getRightView().setVisibility(View.GONE);
                mButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                mButton.setText(R.string.canceled);
                mButton.setClickable(false);
                orderDate = payOrderInfo == null ? null : payOrderInfo.getCancelTime();
                orderDate = TimeUtils.format(orderDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                break;

        }
        // mOrderDate holds only the label for the chosen timestamp; this field receives the
        // formatted value itself.
        mOrderTime.setText(orderDate);

    }
    private void isCancelOrder() {
        // The server reply decides the next step. A null response or a response without data does
        // nothing.
        String orderNo = payOrderInfo == null ? null : payOrderInfo.getOrderNo();
        API.pjOrderDetail(
                PJPayVoucherActivity.this, orderNo,
                new ResponseListener<PJPayOrderResponse>() {
                    @Override
                    public void onSuccess(PJPayOrderResponse response) {
                        if(response != null && response.getData() != null){
                            int state = response.getData().getState();
                            if(state == COMPLETE_STATUS){
                                // Already paid, e.g. on another device: the server's copy replaces
                                // the local one and the screen is redrawn as completed.
                                payOrderInfo = response.getData();
                                orderstatus(state);
                            } else if(state != CANCEL_STATUS){
                                // For any state other than completed or cancelled, the locally held
                                // order info goes to the pay screen, not the server's copy.
                                Intent intent = new Intent(PJPayVoucherActivity.this, PJPayOrderActivity.class);
                                intent.putExtra(PAY_ORDER_INFO, payOrderInfo);
                                startActivity(intent);
                            } else {
                                // A cancelled order also replaces the local copy and is redrawn. A
                                // toast is shown and the current child's stored
                                // LAST_UPDATE_ORDER_STATE_TIME entry is removed.
                                payOrderInfo = response.getData();
                                orderstatus(state);
                                ToastMaster.shortToast(R.string.pay_doctor_cancel_order);
                                getUser_2().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");

                            }
                        }
                    }
                });
    }

    /**
     * 取消订单按钮
     */
    private void setRightButton(){
        // The action opens a confirm dialog. Only the dialog's confirm listener calls the cancel
        // API, passing the order id.
        addRightButton(
                new ActionBarHost.RightButton(
                        getResources().getString(R.string.pay_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SimpleChooseDialog.show(PJPayVoucherActivity.this, R.string.pay_cancel_order, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        Long orderId = payOrderInfo.getId();
                                        API.pjOrderCancel(PJPayVoucherActivity.this, orderId, new ResponseListener<NullDataResponse>() {

                                            @Override
                                            public void onSuccess(NullDataResponse t) {
                                                // On success, the local copy gets the device's
                                                // current time as its cancel time before orderstatus
                                                // draws it, because the cancel branch reads
                                                // getCancelTime.
                                                Date date = new Date();
                                                String dateString = TimeUtils.format(date, "yyyy-MM-dd HH:mm:ss");
                                                payOrderInfo.setCancelTime(dateString);
                                                orderstatus(CANCEL_STATUS);
                                                ToastMaster.shortToast("取消订单成功");
                                                //通知并更新本地的订单状态
                                                payOrderInfo.setState(CANCEL_STATUS);
                                                EventBus.getDefault().post(new PJPayOrderEvent(CANCEL_STATUS, payOrderInfo));
                                                getUser_2().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
                                            }
                                        });
                                    }
                                });
                            }
                        }
                )
        );
    }

    /**
     * newTopTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when context is not an
     * Activity, such as an application or service context.
     */
    public static void launch(Context context, String title, PJPayOrderInfo PJPayOrderInfo, boolean newTopTask) {
        Intent intent = new Intent(context, PJPayVoucherActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(PAY_ORDER_INFO, PJPayOrderInfo);
        if(newTopTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void addToStack() {
        // Registers this screen in the activity stack under the tag "pay".
        getActivityStack().add(this, "pay");
    }

    @Override
    public void finish() {
        // The query is fired and super.finish runs at once without waiting, so the reply arrives
        // after the screen has closed. Its only effect is to remove the stored
        // LAST_UPDATE_ORDER_STATE_TIME entry when the server reports the order cancelled.
        API.pjOrderDetail(
                PJPayVoucherActivity.this,
                payOrderInfo == null ? null : payOrderInfo.getOrderNo(),
                new ResponseListener<PJPayOrderResponse>() {
                    @Override
                    public void onSuccess(PJPayOrderResponse response) {
                        if(response != null && response.getData() != null){
                            if(response.getData().getState() == CANCEL_STATUS){
                                getUser_2().getCurrentChild().getSP().remove("LAST_UPDATE_ORDER_STATE_TIME");
                            }
                        }
                    }
                });
        super.finish();
    }
}
