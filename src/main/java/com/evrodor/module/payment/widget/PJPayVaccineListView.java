/*
 * Lists vaccine names with their prices inside a BaseListView. setVaccinePrices wraps the list in
 * a new adapter and installs it, so each call replaces the previous adapter. The adapter keeps the
 * list reference it was given rather than copying it. getView reuses row views through a
 * ViewHolder stored in each row's tag.
 */
package com.evrodor.module.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrodor.common.widget.list.BaseListView;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.R;

import java.util.List;

public class PJPayVaccineListView extends BaseListView {

    public PJPayVaccineListView(Context context) {
        this(context, null);
    }

    public PJPayVaccineListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PJPayVaccineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null list is accepted: getCount then reports zero, so no rows are built.
     */
    public void setVaccinePrices(List<PJPayOrderInfo.VccPriceList> list) {
        VaccinePriceAdapter adapter = new VaccinePriceAdapter(list);
        setAdapter(adapter);
    }

    public class VaccinePriceAdapter extends BaseAdapter {
        private List<PJPayOrderInfo.VccPriceList> vaccinePrices;

        public VaccinePriceAdapter(List<PJPayOrderInfo.VccPriceList> list) {
            vaccinePrices = list;

        }

        @Override
        public int getCount() {
            return vaccinePrices != null ? vaccinePrices.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            return vaccinePrices !=null && vaccinePrices.size() > position ? vaccinePrices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the child lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_pj_pay_vaccinum_name, null);
                holder.moneyView = (TextView) convertView.findViewById(R.id.pay_vaccinum_money);
                holder.vaccineNameView = (TextView) convertView.findViewById(R.id.pay_vaccinum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Unlike getItem this indexes directly; it relies on the list asking only for
            // positions below getCount.
            PJPayOrderInfo.VccPriceList item = vaccinePrices.get(position);
            String price = item.price;
            String vccName = item.vccName;
            holder.vaccineNameView.setText(vccName);
            // For example price "30" is shown as "30元".
            holder.moneyView.setText(price + "元");
            return convertView;
        }


        class ViewHolder {
            private TextView vaccineNameView;
            private TextView moneyView;

        }
    }
}
