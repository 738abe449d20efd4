/*
 * Opens a date-picking action sheet that has a title, a StickyDatePicker limited to a date range
 * and preset to a date, and cancel and OK buttons. OK closes the sheet and then reports the picked
 * day, month and year to the listener. Cancel only closes the sheet.
 */
package com.evrodor.yeemiao.widget.date;

import com.evrodor.common.widget.DayPickerView;
import com.evrodor.common.widget.StickyDatePicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;

import java.util.Date;

public class StickyDateDialog {

	/**
	 * Uses the choose_date string as the title.
	 */
	public static void show(final Activity context, final Date minDate, Date maxDate, Date selectDate, final DayPickerView.OnDateChangedListener changedListener) {
		show(context, minDate, maxDate, selectDate, R.string.choose_date, changedListener);
	}

	public static void show(final Activity context, final Date minDate, Date maxDate, Date selectDate, int title, final DayPickerView.OnDateChangedListener changedListener) {

		View view = LayoutInflater.from(context).inflate(R.layout.dailog_lump_date, null);
		// The sheet is created here but shown only at the end, after the picker, title and buttons
		// are set up.
		final ActionSheetDialog dialog = ActionSheets.showCustomView(context, view);
		final StickyDatePicker dp = (StickyDatePicker) view.findViewById(R.id.lump_dp1);
		TextView tv = (TextView) view.findViewById(R.id.title);

		// 设置范围
		dp.setDateRange(minDate, maxDate);
		// 设置当前日期
		dp.setDate(selectDate);
		tv.setText(title);

		TextView btn1 = (TextView) view.findViewById(R.id.btn_cancel);
		TextView btn2 = (TextView) view.findViewById(R.id.btn_ok);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (changedListener != null) {
					// Passes day, month and year in that order. A null listener means OK just
					// closes the sheet.
					changedListener.onDateChanged(dp.getDay(), dp.getMonth(), dp.getYear());
				}
			}
		});

		dialog.show();
	}

}
