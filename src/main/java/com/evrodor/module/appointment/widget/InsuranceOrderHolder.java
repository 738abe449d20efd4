/*
 * Binds an insurance order row that shows its period and an optional status, and forwards clicks
 * on the row. bindData stores the order and calls onOrderShow on each bind. onClick reuses the
 * stored order and calls onOrderClick only when a listener is set, an order has been bound and its
 * link is non-empty. setListener must be called before binding for the show callback to fire.
 */
package com.evrodor.module.appointment.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.AppointmentInsuranceInfo;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class InsuranceOrderHolder extends GenericHolder<RangeKey> implements View.OnClickListener {
    private AppointmentInsuranceInfo.InsuranceOrderInfo orderInfo;
    private final TextView periodView;
    private final TextView statusView;
    private OnInsuranceOrderListener listener;

    public InsuranceOrderHolder(View view) {
        super(view);
        periodView = view.findViewById(R.id.aga);
        statusView = view.findViewById(R.id.ae0);
        // Clicks on this child view, not on the whole item view, trigger onClick.
        view.findViewById(R.id.u4).setOnClickListener(this);
    }

    @Override
    public void bindData(int position, RangeKey data) {
        if (data.tag instanceof AppointmentInsuranceInfo.InsuranceOrderInfo) {
            this.orderInfo = (AppointmentInsuranceInfo.InsuranceOrderInfo) data.tag;
            periodView.setText(orderInfo.period);
            // The status view is hidden, not emptied, when the order says not to show it.
            if (orderInfo.isShowStatus()) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(orderInfo.getStatusText());
            } else {
                statusView.setVisibility(View.GONE);
            }
            if(listener!=null){
                listener.onOrderShow(orderInfo);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (listener != null && orderInfo != null) {
            if (!TextUtils.isEmpty(orderInfo.link)) {
                listener.onOrderClick(orderInfo);
            }

        }
    }

    public void setListener(OnInsuranceOrderListener listener) {
        this.listener = listener;
    }

    public interface OnInsuranceOrderListener {
        void onOrderClick(AppointmentInsuranceInfo.InsuranceOrderInfo order);

        void onOrderShow(AppointmentInsuranceInfo.InsuranceOrderInfo order);
    }
}
