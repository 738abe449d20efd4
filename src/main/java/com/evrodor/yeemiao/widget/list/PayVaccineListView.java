/*
 * Lists vaccines with their prices: initAdapter wraps the given list in a PayVaccineAdapter and
 * installs it, and the adapter fills one recycled row per entry with the vaccine name and price.
 * The adapter keeps the list reference it receives, so that list drives getCount, getItem and
 * getView.
 */
package com.evrodor.yeemiao.widget.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;

import java.util.List;

public class PayVaccineListView extends ListViewForScrollView {

	public PayVaccineListView(Context context) {
		this(context, null);
	}

	public PayVaccineListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PayVaccineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void initAdapter(List<PJPayOrderInfo.VccPriceList> list) {
		setAdapter(new PayVaccineAdapter(list));
	}

	public class PayVaccineAdapter extends BaseAdapter {
		private List<PJPayOrderInfo.VccPriceList> mList;

		public PayVaccineAdapter(List<PJPayOrderInfo.VccPriceList> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so the list view asks getView for no position.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			// Returns null rather than throwing when position is at or past the end, e.g. position
			// 3 on a two-entry list.
			return mList != null && mList.size() > position ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its two TextViews cached in a ViewHolder tag only when no
			// recycled view is offered; recycled rows reuse the cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getContext(), R.layout.item_pay_vaccinum_name, null);
				holder.mMoney = (TextView) convertView.findViewById(R.id.pay_vaccinum_money);
				holder.mVaccine = (TextView) convertView.findViewById(R.id.pay_vaccinum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PJPayOrderInfo.VccPriceList data = mList.get(position);
			String price = data.price; 
			String vccName = data.vccName;
			holder.mVaccine.setText(vccName);
			// The price string gets the yuan sign appended, so "120" displays as "120元".
			holder.mMoney.setText(price + "元");
			return convertView;
		}

		class ViewHolder {
			private TextView mVaccine;
			private TextView mMoney;
		}

	}

}
