/*
 * Lists the user's vaccine payment orders in a lazily loading list. `getView` inflates or reuses a
 * row, stores the row's order and position as view tags, and styles the row by order state. It
 * also shows the amount, the time and the first vaccine's name. One click listener per inflated
 * row reads those tags back, records the clicked position for `getPosition` and opens
 * PayVoucherActivity with a title chosen by state. Because the tags are rewritten on every bind, a
 * recycled row always reports its current order.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.PayVoucherActivity;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.List;

public class PayMyOrderAdapter extends PtrLazyLoadAdapter<PJPayOrderInfo> {

    /**
     * Holds the position of the last clicked row; it stays 0 until a click occurs.
     */
    private int POSITION = 0;

    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These tags are set in `getView`, not here, so this listener can stay attached to
                // a reused row.
                PJPayOrderInfo payOrderItem = (PJPayOrderInfo) v.getTag(R.id.item);
                int position = (int) v.getTag(R.id.position);

                // The position is stored before the null check, so clicking a row without an order
                // still updates it.
                POSITION = position;
                if (payOrderItem == null) {
                    return;
                }

                String title = null;
                int state = payOrderItem.state;

                // State 1 gives the voucher title and states 0, 2 and 3 all give the detail title.
                // Any other state leaves the title null, which is still passed to launch.
                switch (state) {
                    case 1:  //购买成功
                        title = "电子凭证单";
                        break;
                    case 2:  //已经取消
                        title = "订单详情";
                        break;
                    case 0:   //未支付
                        title = "订单详情";
                        break;
                    case 3:
                        title = "订单详情";
                        break;
                }
                PayVoucherActivity.launch(context, title, payOrderItem, true);
            }
        };
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public PayMyOrderAdapter(Context context, PtrLazyListView listView, final EmptyView emptyView) {
        super((Activity) context, listView, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // The listener is added only when a row is inflated, and it captures nothing from this
            // call.
            convertView.setOnClickListener(getClickListener());
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PJPayOrderInfo orderItem = getItem(position);
        convertView.setTag(R.id.item, orderItem);
        convertView.setTag(R.id.position, position);

        int state = orderItem.state;
        // States 0 and 3 style the row the same way. For any state outside 0–3, a recycled row
        // keeps the background and button it had before.
        switch (state) {
            case 1:  //购买成功
                holder.topView.setBackgroundResource(R.drawable.item_order_top_green_bg);
                holder.stateButton.setText(R.string.finished);
                holder.stateButton.setTextColor(Color.parseColor("#999999"));
                break;
            case 2:  //已经取消
                holder.topView.setBackgroundResource(R.drawable.item_order_top_gray_bg);
                holder.stateButton.setText(R.string.canceled);
                holder.stateButton.setTextColor(Color.parseColor("#999999"));
                break;
            case 0:   //未支付
                holder.topView.setBackgroundResource(R.drawable.item_order_top_orang_bg);
                holder.stateButton.setText(R.string.go_pay);
                holder.stateButton.setTextColor(Color.parseColor("#FFB243"));
                break;
            case 3:
                holder.topView.setBackgroundResource(R.drawable.item_order_top_orang_bg);
                holder.stateButton.setText(R.string.go_pay);
                holder.stateButton.setTextColor(Color.parseColor("#FFB243"));
                break;
        }

        String money = orderItem.amout;
        holder.moneyView.setText(money);

        // The call passes a pattern with seconds and one without, so the shown time ends at
        // minutes.
        String timeStr = TimeUtils.format(orderItem.orderTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        holder.timeView.setText(timeStr);

        String vaccinumName = null;
        List<PJPayOrderInfo.VccPriceList> listVaccine = orderItem.vccPriceList;
        // Only the first vaccine is named. A null first entry shows the label followed by "null",
        // and an empty or null list leaves the previous text on a recycled row.
        if (listVaccine != null && listVaccine.size() > 0) {
            PJPayOrderInfo.VccPriceList vaccinum = listVaccine.get(0);
            if (vaccinum != null) {
                vaccinumName = vaccinum.vccName;
            }
            holder.vaccineName.setText("订单名称：" + vaccinumName);
        }
        return convertView;
    }

    public int getPosition() {
        return POSITION;
    }

    /**
     * Stored as the row's tag, so views are looked up once per inflation. Its fields are filled by
     * ButterKnife through the generated binder.
     */
    public class ViewHolder {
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
            ButterKnife.bind(this, view);
        }
    }
}
