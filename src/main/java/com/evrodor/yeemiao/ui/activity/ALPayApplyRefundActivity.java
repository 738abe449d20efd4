/*
 * Shows an order's number and amount and lets the user pick one of five fixed refund reasons. It
 * then sends a refund request for that order. Row clicks record the chosen row in POSITION and use
 * RefundAdapter.setCheck to clear the marks on the other rows. After a successful submit, the
 * order is set to status 6, the pay-tagged pages are closed, an ALPayOrderEvent of type 3 goes to
 * the order list, and the order detail opens.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ALPayOrderEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.ALPayOrderInfo;
import com.evrodor.yeemiao.widget.list.ListAdapter;
import com.evrodor.yeemiao.widget.list.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ALPayApplyRefundActivity extends ActionBarActivity {

    /**
     * The order passed in as the "data" extra. submit updates this same object after a successful
     * request and hands it to the detail page.
     */
    private ALPayOrderInfo ALPayOrderInfo;
    @BindView(R.id.tv_refund_orderNumber)
    TextView mOrderNumber;
    @BindView(R.id.tv_refund_money)
    TextView mMoney;
    @BindView(R.id.lv_listView)
    ListViewForScrollView mListView;

    private List<String> mData = new ArrayList<String>();
    private RefundAdapter refundAdapter;
    private String orderNo;
    /**
     * Index into mData of the chosen reason, or -1 until a row is tapped. submit refuses to send
     * while it is -1.
     */
    private int POSITION = -1;

    @Override
    protected void initPage() {
        // The same tag is passed to finishByTag in submit's success path.
        startPage("pay");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_al_pay_apply_refund);
        ButterKnife.bind(this);
        setTitle(R.string.pay_apply_refund);
        // initDataInfo must run after ButterKnife.bind, because it writes into the bound text
        // views.
        initDataInfo();
        initEvent();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView radioButton = (ImageView) view.findViewById(R.id.rb_refund_radioButton);
                // Tapping a selected row only clears its mark. Tapping an unselected row marks it
                // and asks the adapter to clear every other row.
                if (radioButton.isSelected()) {
                    radioButton.setSelected(false);
                } else {
                    radioButton.setSelected(true);
                    if (refundAdapter != null) {
                        // With check false and number set to this row, getView resets each other
                        // row it draws to unselected and leaves this row's image as just set. For
                        // example, tapping row 2 clears rows 0, 1, 3 and 4.
                        refundAdapter.setCheck(false, position);
                        refundAdapter.notifyDataSetChanged();
                    }
                }
                POSITION = position;
            }
        });
    }


    @OnClick(R.id.rt_refund_submit)
    public void submit() {
        if (POSITION != -1) {
            // The reason is sent as its display text, taken from mData at the chosen index.
            API.alPayRefund(this, orderNo, mData.get(POSITION), new ResponseListener<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    ToastMaster.shortToast("申请退款成功");
                    ALPayOrderInfo.setStatus(6);
                    ALPayOrderInfo.setApplyRefundTime(TimeUtils.parse(System.currentTimeMillis()));
                    getAppService().finishByTag("pay");
                    // ALPayMyOrderActivity turns event type 3 into status 6 with a refund time on
                    // the row it last opened, matching the change made to ALPayOrderInfo above.
                    EventBus.getDefault().post(new ALPayOrderEvent(3));
                    ALPayOrderDetailActivity.launch(ALPayApplyRefundActivity.this, ALPayOrderInfo);
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                }
            });
        } else {
            ToastMaster.shortToast("请选择退款说明");
        }
    }

    /**
     * 初始化数据
     */
    private void initDataInfo() {
        ALPayOrderInfo = (ALPayOrderInfo) getIntent().getSerializableExtra("data");
        // Without an order the activity finishes, but onCreate still calls initEvent.
        // refundAdapter then stays null, which the click listener checks for.
        if (ALPayOrderInfo == null) {
            finish();
        } else {
            orderNo = ALPayOrderInfo.getOrderNo();
            mOrderNumber.setText(orderNo);
            mMoney.setText(getString(R.string.pay_money, ALPayOrderInfo.getAmount()));
            mData.add("选错了疫苗");
            mData.add("宝宝生病了今天不能打疫苗");
            mData.add("改打其他疫苗");
            mData.add("已线下缴费");
            mData.add("其他原因");
            refundAdapter = new RefundAdapter(this, mData);
            mListView.setAdapter(refundAdapter);

        }
    }

    /**
     * List adapter for the reason strings. Its getView sets every row except the one at number to
     * check and leaves the row at number as it is.
     */
    public class RefundAdapter extends ListAdapter<String> {
        private boolean check = false;
        private int number = -1;

        public RefundAdapter(Activity context, List<String> dataSource) {
            super(context, dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated and its ViewHolder stored as the tag only when there is no
            // recycled view. Otherwise the tag supplies the holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_al_pay_refund, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String data = (String) getItem(position);
            holder.mCause.setText(data);
            if (position != number) {
                holder.mRadioButton.setSelected(check);
            }
            return convertView;
        }

        public void setCheck(boolean chose, int number) {
            this.check = chose;
            this.number = number;
        }


        public class ViewHolder {
            @BindView(R.id.rb_refund_radioButton)
            ImageView mRadioButton;
            @BindView(R.id.tv_cause)
            TextView mCause;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
