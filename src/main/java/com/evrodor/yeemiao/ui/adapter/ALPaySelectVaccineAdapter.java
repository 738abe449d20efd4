/*
 * Shows a RecyclerView list of vaccines to choose from for payment, one row per dataSource item.
 * onCreateViewHolder inflates each row and wraps it in a PaySelectHolder. onBindViewHolder greys
 * out the row when stockState is "0" and fills in the name, brand and a price with a smaller 元.
 * Taps go to the OnItemClickListener registered through setOnItemClickListener.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.model.vo.ALPayVaccineInfo;

import java.util.List;

public class ALPaySelectVaccineAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder,ALPayVaccineInfo> {

	public ALPaySelectVaccineAdapter(List<ALPayVaccineInfo> dataSource) {
		super(dataSource);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_al_pay_select_vac,parent,false);
		return new PaySelectHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// This cast holds because onCreateViewHolder only ever returns a PaySelectHolder.
		final PaySelectHolder vacHolder=(PaySelectHolder)holder;
		ALPayVaccineInfo vaccineInfo=dataSource.get(position);
		// For a null entry, all text, colour and image updates are skipped, so a recycled holder
		// keeps the previous item's content; only the click listener is refreshed.
		if(vaccineInfo!=null){
			String stockState=vaccineInfo.stockState;
			// Only the exact string "0" counts as out of stock; null and any other value take the
			// in-stock branch. Both branches set every colour and the image, which recycled
			// holders need.
			if ("0".equals(stockState)) {
				vacHolder.mVacName.setTextColor(Color.parseColor("#c8c8c8"));
				vacHolder.mMoney.setTextColor(Color.parseColor("#c8c8c8"));
				vacHolder.mVacBrand.setTextColor(Color.parseColor("#c8c8c8"));
				vacHolder.mImage.setImageResource(R.drawable.btn_not_selected_grey);
			} else {
				vacHolder.mVacName.setTextColor(Color.parseColor("#595959"));
				vacHolder.mMoney.setTextColor(Color.parseColor("#595959"));
				vacHolder.mVacBrand.setTextColor(Color.parseColor("#999999"));
				vacHolder.mImage.setImageResource(R.drawable.al_pay_item_select_vac);
			}
			vacHolder.mVacName.setText(vaccineInfo.goodsName);
			if (!StringUtils.isEmpty(vaccineInfo.unitPrice)) {
				String text=vaccineInfo.unitPrice+"元";
				SpannableString span = new SpannableString(text);
				// For a unitPrice of "50" the text is "50元". Only the last character, 元, is sized
				// to 26px, and the number keeps the view's own text size.
				span.setSpan(new AbsoluteSizeSpan(26), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				vacHolder.mMoney.setText(span);
			} else {
				vacHolder.mMoney.setText("");
			}
			vacHolder.mVacBrand.setText(vaccineInfo.manufacturerName);
		}

		// The listener is reattached on every bind so that it passes the row view and this call's
		// position.
		vacHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mItemClickListener!=null){
					mItemClickListener.onItemClick(vacHolder.itemView,position);
				}
			}
		});
	}

	private OnItemClickListener mItemClickListener;

	public  void setOnItemClickListener(OnItemClickListener mItemClickListener){
		this.mItemClickListener=mItemClickListener;
	}

	public interface OnItemClickListener{
		public void onItemClick(View itemView,int position);
	}

	public static class PaySelectHolder extends RecyclerView.ViewHolder{
		/**
		 * This public field hides RecyclerView.ViewHolder's own itemView, and the constructor sets
		 * both to the same view.
		 */
		public View itemView;

		@BindView(R.id.iv_select_image) ImageView mImage;
		@BindView(R.id.tv_select_vacName) TextView mVacName;
		@BindView(R.id.tv_select_vacBrand) TextView mVacBrand;
		@BindView(R.id.tv_select_money) TextView mMoney;




		public PaySelectHolder(View itemView) {
			super(itemView);
			this.itemView=itemView;
			ButterKnife.bind(this,itemView);
		}


	}
}
