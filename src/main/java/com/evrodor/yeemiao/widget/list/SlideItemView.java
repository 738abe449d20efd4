/*
 * Builds one vaccination-list row for an age group: an age header and, below it, one tappable line
 * per vaccine. init fills the header, then verifyDetialLayout calls newSubView and bindSubView for
 * each vaccine of each item. newSubView keeps the line's child views as a View array in the plain
 * tag. bindSubView stores the DBVaccine under R.id.logitem, which onDetial reads to open the
 * detail screen for mChild.
 */
package com.evrodor.yeemiao.widget.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.vaccine.ui.VaccineDetailActivity;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Child;

import java.util.List;

public class SlideItemView extends LinearLayout {

	static final int VIEW_TYPE_INOC = 0;
	static final int COLOR_C3C3C3 = Color.parseColor("#C3C3C3");
	static final int COLOR_595959 = Color.parseColor("#595959");
    static final int COLOR_C6D9DC = Color.parseColor("#C6D9DC");

	private LinearLayout detialLayout;
	protected TextView tvAgeNum;
	protected TextView tvAgeUnit;
	protected Context mContext;

	protected boolean mIsHide = false;
	protected boolean mIsOpened = false;

	protected AbsVaccineParser.GroupData mGroupData;
	protected Resources mResources;

	protected int index;
	private Child mChild;
	private LayoutInflater mLayoutInflater;

	public SlideItemView(Context context, Child child, int index, AbsVaccineParser.GroupData groupData, List<DBVaccine> plans) {
		super(context);
		init(context, child, index, groupData, plans);
	}

	/**
	 * 初始化UI
	 * @param context
	 * @param groupData
	 * @param plans
	 */
	private void init(Context context, Child child, int index, AbsVaccineParser.GroupData groupData, List<DBVaccine> plans) {
		this.index = index;
		this.mChild = child;
		this.mGroupData = groupData;
		this.mContext = context;
		this.mResources = context.getResources();
		this.mLayoutInflater = LayoutInflater.from(context);

		// Given a parent but with attachToRoot false, the inflater builds LinearLayout params for
		// the root without attaching it; addView at the end of init attaches it once its contents
		// are filled.
		View itemRoot = mLayoutInflater.inflate(R.layout.item_vacc_view, this,false);
		detialLayout = (LinearLayout) itemRoot.findViewById(R.id.detialLayout);

		tvAgeNum = (TextView) itemRoot.findViewById(R.id.vacc_ageNumber);
		tvAgeUnit = (TextView) itemRoot.findViewById(R.id.vacc_ageUnit);

		//适配年龄及月龄
		if ("0".equals(groupData.ageNumber)) {
			tvAgeNum.setText(groupData.ageUnit);
			tvAgeNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimensionPixelSize(R.dimen.w32));
			tvAgeNum.setVisibility(View.VISIBLE);
			tvAgeUnit.setVisibility(View.GONE);
		} else {
			tvAgeNum.setText(groupData.ageNumber);
			tvAgeUnit.setText(groupData.ageUnit);
			tvAgeNum.setVisibility(View.VISIBLE);
			tvAgeUnit.setVisibility(View.VISIBLE);
		}

		verifyDetialLayout();

		addView(itemRoot);
	}

	public boolean isExpanded() {
		return mIsOpened;
	}

	private void verifyDetialLayout() {
		// Adds one line per vaccine, so two items holding three and one vaccines add four lines.
		int i = 0, j = 0;
		for (i = 0; i < mGroupData.items.size(); i++) {
			AbsVaccineParser.ItemData itemData = mGroupData.items.get(i);
			for (j = 0; j < itemData.vaccines.size(); j++) {

				DBVaccine ym = itemData.vaccines.get(j);
				View subView = newSubView(i, 0, ym, detialLayout);
				View[] nodes = (View[]) subView.getTag();
				bindSubView(j, subView, nodes, 0, ym);
				detialLayout.addView(subView);
			}

		}

		// A MeasureSpec of 0 is UNSPECIFIED mode, so the layout measures at its children's natural
		// size.
		detialLayout.measure(0, 0);

		detialLayout.requestLayout();
	}

	public View newSubView(int position, int itemViewType, Object data, ViewGroup parent) {
		View view = null;

		// Only VIEW_TYPE_INOC is handled; any other type returns null.
		switch (itemViewType) {
		case VIEW_TYPE_INOC:
			view = mLayoutInflater.inflate(R.layout.item_inoculation_view, parent, false);

			// bindSubView relies on this order: index 0 is the injected icon, 1 the name, 2 the
			// dose number and 3 the date text.
			View[] holder = new View[] {
			view.findViewById(R.id.inoc_injected),
			view.findViewById(R.id.inoc_name),
			view.findViewById(R.id.inoc_number),
			view.findViewById(R.id.inoc_desc),
			};

			view.setOnClickListener(onDetial);
			view.setTag(holder);
			break;
		}

		return view;
	}

	public void bindSubView(int position, View contentView, View[] holder, int viewType, Object data) {

		switch (viewType) {
		case VIEW_TYPE_INOC:
			// 接种
			DBVaccine logItem = (DBVaccine) data;
			if (VaccineUtils.isVaccinated(logItem)) {
				((ImageView) holder[0]).setImageResource(R.drawable.icon_injected);
			} else {
				((ImageView) holder[0]).setImageResource(R.drawable.icon_uninjected);
			}
			((TextView) holder[1]).setTextColor(getResources().getColor(R.color.gray_595959));
			// Mock log entries get an empty date; others have their inoculation time reformatted
			// from yyyy-MM-dd to yyyy.MM.dd.
			if (VaccineUtils.isMockLog(logItem)) {
				((TextView) holder[3]).setText("");
			} else {
				((TextView) holder[3]).setText(TimeUtils.format(logItem.getInoculateTime(), "yyyy-MM-dd", "yyyy.MM.dd"));
			}

			String yname = logItem.getVccName();
			// For ACYW names, characters [0,4) and [7, length-1) get w30 and [4,7) gets w20, so a
			// ten-character name leaves its last character unsized. A name shorter than seven
			// characters makes setSpan throw, and the catch sets the plain text instead.
			if (yname != null && yname.startsWith("ACYW")) {
				try {
					Spannable WordtoSpan = new SpannableString(yname);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.w30)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.w20)), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.w30)), 7, yname.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) holder[1]).setText(WordtoSpan);
				} catch (Exception e) {
					e.printStackTrace();
					((TextView) holder[1]).setText(yname);
				}
			} else {
				((TextView) holder[1]).setText(yname);
			}
			// When isStrengthen holds, the number text is formatted from getIdxNum alone;
			// otherwise it uses both getIdx and getIdxNum.
			if (VaccineUtils.isStrengthen(logItem)) {
				((TextView) holder[2]).setText(mResources.getString(R.string.dith_strengthe_nunit, logItem.getIdxNum()));
			} else {
				((TextView) holder[2]).setText(mResources.getString(R.string.dith_unit, logItem.getIdx(), logItem.getIdxNum()));
			}

			// Kept under its own key so it does not replace the holder array in the plain tag;
			// onDetial reads it back on click.
			contentView.setTag(R.id.logitem, logItem);
			break;
		}
	}

	/**
	 * 点击后打开疫苗详情
	 */
	private View.OnClickListener onDetial = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DBVaccine item = (DBVaccine) v.getTag(R.id.logitem);
			VaccineDetailActivity.startFromVaccine(mContext, mChild.getId(), item);
		}
	};
}
