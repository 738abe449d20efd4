/*
 * Renders one row per order for a lazily loaded pull-to-refresh list, reusing inflated rows
 * through a ViewHolder kept in each row's tag. getView fills in the order number, vaccine list,
 * status text and colour, child name and a styled amount. Statuses 1 and 3 go through goPay, which
 * shows a pay button. That button records the clicked position on the hosting ALPayMyOrderActivity
 * and opens ALPayOrderActivity for the order. Row clicks go to the listener set by
 * setOnItemClickListener, if one is set.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.ALPayMyOrderActivity;
import com.evrodor.yeemiao.ui.activity.ALPayOrderActivity;
import com.evrodor.module.base.model.vo.ALPayOrderInfo;
import com.evrodor.module.base.model.vo.ALPayVaccineInfo;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.ArrayList;
import java.util.List;

public class ALPayMyOrderAdapter extends PtrLazyLoadAdapter<ALPayOrderInfo> {

	/**
	 * This listener receives row clicks with a null AdapterView and an id of 0, so only the row
	 * view and the position carry information.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	public ALPayMyOrderAdapter(Activity context, PtrLazyListView listView) {
		super(context, listView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder is stored in the tag. A recycled row reuses that
		// holder, so every view below must be reset on each call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_al_pay_my_order, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every call so that it captures the current position, not the
		// position the recycled row was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(null, v, position, 0);
			}
		});

		final ALPayOrderInfo data = getItem(position);
		holder.mOrderNumber.setText(data.orderNo);

		// 疫苗
		List<ALPayVaccineInfo> list = data.orderDetailList;
		if (list != null && list.size() > 0) {
			holder.mVaccineContainer.setVaccineInfo(list);
			holder.mVaccineContainer.setVisibility(View.VISIBLE);

		} else {
			// Hidden here; the branch above shows it again when a recycled row later gets vaccine
			// info.
			holder.mVaccineContainer.setVisibility(View.GONE);
		}

		// The row is first reset to the non-payable look, and goPay undoes both settings for
		// statuses 1 and 3. Without this reset, a recycled row from an unpaid order would keep its
		// pay button and orange state text. A status outside 1–7 matches no case, so the state
		// text stays as the row last showed it.
		holder.mPayButton.setVisibility(View.GONE);
		holder.mState.setTextColor(0xFF646464);

		switch (data.status) {
		case 1: // 待支付
			holder.mState.setText("待支付");
			goPay(holder, data, position);
			break;
		case 2: // 已支付
			holder.mState.setText("已支付");
			break;
		case 3: // 未完成
			holder.mState.setText("未完成");
			goPay(holder, data, position);
			break;
		case 4: // 已完成
			holder.mState.setText("已完成");
			break;
		case 5: // 已取消
			holder.mState.setText("已取消");
			break;
		case 6: // 申请退款中
			holder.mState.setText("申请退款中");
			break;
		case 7: // 已退款
			holder.mState.setText("已退款");
			break;
		}

		// A null name is written as an empty string so that a recycled row does not keep the
		// previous child's name.
		String childName = data.getNameAndGender();
		if (childName != null) {
			holder.mChildName.setText(childName);

		} else {
			holder.mChildName.setText("");
		}

		String money = data.amount;
		if (money != null) {
			// For an amount of "128.00" the text is "128.00 元", which is 8 chars. Both span pairs
			// split at length() - 1, so the first 7 chars, including the space, are black at 36px
			// and the final 元 is grey at 28px.
			SpannableString span = new SpannableString(money + " 元");
			span.setSpan(new ForegroundColorSpan(0xff000000), 0, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(0xff4a4a4a), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(36), 0, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(28), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mMoney.setText(span);

		} else {
			holder.mMoney.setText("");
		}

		return convertView;
	}

	/**
	 * Marks the order as payable with orange state text and a visible pay button. Clicking the
	 * button stores position via setClickPosition, then launches payment with the order number and
	 * the vaccine list. Two conditions must hold: context must be an ALPayMyOrderActivity, and a
	 * non-null orderDetailList must be an ArrayList. Otherwise the casts throw ClassCastException.
	 */
	private void goPay(ViewHolder holder, final ALPayOrderInfo data, final int position) {
		holder.mState.setTextColor(0xFFFFB243);
		holder.mPayButton.setVisibility(View.VISIBLE);
		holder.mPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ALPayMyOrderActivity) context).setClickPosition(position);
				ALPayOrderActivity.launch(context, data.orderNo, (ArrayList<ALPayVaccineInfo>) data.orderDetailList);
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * The constructor fills these fields through ButterKnife.bind, which resolves each view from
	 * the row by the id given in its annotation.
	 */
	public static class ViewHolder {

		@BindView(R.id.tv_my_orderNumber) TextView mOrderNumber;
		@BindView(R.id.tv_order_state) TextView mState;
		@BindView(R.id.vl_vaccineContainer) ALPayVaccineLinearLayout mVaccineContainer;
		@BindView(R.id.tv_my_order_childName) TextView mChildName;
		@BindView(R.id.tv_my_order_money) TextView mMoney;
		@BindView(R.id.rt_order_pay) RoundRectTextView mPayButton;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
