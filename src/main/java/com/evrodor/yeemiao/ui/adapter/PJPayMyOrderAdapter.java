/*
 * Shows a paged list of payment orders and opens an order's voucher screen when a row is tapped.
 * getView binds an order's amount, time, state styling and first vaccine name into a recycled row.
 * It also tags the row with the order and its position. The click listener reads those tags back
 * and records the position, which getPosition returns.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.module.payment.ui.PJPayVoucherActivity;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.List;

/**
 * 我的订单
 */

public class PJPayMyOrderAdapter extends PtrLazyLoadAdapter<PJPayOrderInfo> {
    /**
     * Position of the most recently tapped row. It is written by clickListener and stays 0 until
     * the first tap.
     */
    private int POSITION = 0;
    public PJPayMyOrderAdapter(Activity context, PtrLazyListView ptrLazyListView, EmptyView emptyView) {
        super(context, ptrLazyListView, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pj_my_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            convertView.setOnClickListener(clickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PJPayOrderInfo data = getItem(position);
        // Order and position are stored as keyed tags, next to the holder stored by the plain tag,
        // and rewritten on each bind so recycled rows report their current item.
        convertView.setTag(R.id.item, data);
        convertView.setTag(R.id.position, position);
        int state = data.getState();
        // States 0 and 3 show the orange header and go-pay label, 1 green and finished, 2 gray and
        // canceled. Any other value leaves whatever styling the recycled row last had.
        switch (state){
            case 0:
            case 3:
                holder.topView.setBackgroundResource(R.drawable.pj_item_order_top_orang_bg);
                holder.stateButton.setText(R.string.go_pay);
                holder.stateButton.setTextColor(Color.parseColor("#FFB243"));
                break;
            case 1:
                holder.topView.setBackgroundResource(R.drawable.pj_item_order_top_green_bg);
                holder.stateButton.setText(R.string.finished);
                holder.stateButton.setTextColor(Color.parseColor("#999999"));
                break;
            case 2:
                holder.topView.setBackgroundResource(R.drawable.pj_item_order_top_gray_bg);
                holder.stateButton.setText(R.string.canceled);
                holder.stateButton.setTextColor(Color.parseColor("#999999"));
                break;
        }
        String amout = data.getAmout();
        holder.moneyView.setText(amout);
        String startTime = data.getOrderTime();
        // For example, 2020-03-05 14:07:00 is shown as 2020-03-05 14:07, with the seconds dropped.
        String time = TimeUtils.format(startTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        holder.timeView.setText(time);

        List<PJPayOrderInfo.VccPriceList> vccPriceList = data.getVccPriceList();
        // Only the first price entry names the order. With a null or empty list, vaccineName is
        // not set on this bind.
        if (vccPriceList != null && vccPriceList.size() > 0){
            PJPayOrderInfo.VccPriceList firstPrice = vccPriceList.get(0);
            String vaccName = null;
            if (firstPrice != null){
                vaccName = firstPrice.getVccName();
            }
            holder.vaccineName.setText("订单名称："+vaccName);
        }
        return convertView;
    }

    /**
     * Records the tapped row's position before the order check. It then launches the voucher
     * screen with the order and true when the row has an order tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PJPayOrderInfo data = (PJPayOrderInfo) v.getTag(R.id.item);
            // The position tag is always set in getView, so unboxing it here does not meet a null
            // on rows from this adapter.
            int position = (int) v.getTag(R.id.position);
           POSITION = position;
            String orderState = null;
            if (data != null) {
               int  state = data.getState();
                switch (state){
                    case 0:
                    case 3:
                    case 2:
                        orderState = "订单详情";
                        break;
                    case 1:
                        orderState = "电子凭证单";

                        break;
                    default:
                        break;

                }
                PJPayVoucherActivity.launch(context, data, true);
            }
        }
    };

    /**
     * Lets callers find which row was tapped last, for example after the voucher screen returns.
     */
    public int getPosition() {
        return POSITION;
    }

    /**
     * Inner (non-static) holder whose fields are filled by the ViewHolder binder through
     * ButterKnife.bind in the constructor.
     */
    public class ViewHolder{
        @BindView(R.id.order_money)
        TextView moneyView;
        @BindView(R.id.order_time)
        TextView timeView;
        @BindView(R.id.item_top)
        View topView;
        @BindView(R.id.vaccinum_name)
        TextView vaccineName;
        @BindView(R.id.state_button)
        RoundRectTextView stateButton;
        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }
}
