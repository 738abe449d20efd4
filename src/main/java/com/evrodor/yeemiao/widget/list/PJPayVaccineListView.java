/*
 * ListView subclass that lists vaccine names with their prices for a payment order. initAdapter
 * wraps the given list in the inner PayVaccineAdapter and installs it. Each row shows a name and a
 * price followed by 元.
 */
package com.evrodor.yeemiao.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;

import java.util.List;

/**
 * 描述:疫苗价格列表
 *
 */
public class PJPayVaccineListView extends ListViewForScrollView {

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
     * Each call installs a new adapter over the given list, which it keeps by reference rather
     * than copying.
     */
    public void initAdapter(List<PJPayOrderInfo.VccPriceList> list){
        setAdapter(new PayVaccineAdapter(list));
    }

    public class PayVaccineAdapter extends BaseAdapter {

        private List<PJPayOrderInfo.VccPriceList> mList;

        public PayVaccineAdapter(List<PJPayOrderInfo.VccPriceList> list){
            mList = list;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null && mList.size() > position ? mList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a row view is inflated and its two TextViews cached in a
            // ViewHolder tag only when convertView is null; otherwise the cached holder is reused.
            ViewHolder holder = null;

            if(convertView == null){

                holder = new ViewHolder();
                // getContext here is the enclosing list view's context, because the adapter is an
                // inner class.
                convertView = View.inflate(getContext(), R.layout.item_pj_pay_vaccinum_name, null);
                holder.mMoney = (TextView) convertView.findViewById(R.id.pay_vaccinum_money);
                holder.mVaccine = (TextView) convertView.findViewById(R.id.pay_vaccinum);
                convertView.setTag(holder);

            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads mList directly, relying on getCount having reported its size; for example a
            // price of "30" is shown as "30元".
            PJPayOrderInfo.VccPriceList data = mList.get(position);

            String price = data.getPrice();
            String vccName = data.getVccName();
            holder.mVaccine.setText(vccName);
            holder.mMoney.setText(price + "元");

            return convertView;
        }

        class ViewHolder{
            private TextView mMoney;
            private TextView mVaccine;
        }

    }

}
