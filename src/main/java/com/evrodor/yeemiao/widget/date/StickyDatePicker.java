/*
 * Wraps a DatePicker list in a FrameLayout and lays a sticky header view over it. Each scroll
 * callback runs updateHeader. It asks the list's MonthAdapter for the header of the first visible
 * row, swaps that header in if the adapter returned a new view, and slides it up as the next row
 * approaches. The date setters and getters pass straight through to the inner DatePicker.
 */
package com.evrodor.yeemiao.widget.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.Date;

public class StickyDatePicker extends FrameLayout {

	private DatePicker datePicker;
	private View mHeader = null;
	/**
	 * Last offset applied to the header. clearHeader sets it to -1 so that the next offset is
	 * always applied.
	 */
	private int mHeaderOffset = 0;

	private AbsListView.OnScrollListener onDatePickerScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			updateHeader(firstVisibleItem);
		}

	};

	public StickyDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		datePicker = new DatePicker(context, attrs);
		datePicker.setId(android.R.id.list);
		// Added at index 0 so the header, which is added later, draws above the list.
		addView(datePicker, 0);
		datePicker.setOnScrollListener(onDatePickerScroll);
		datePicker.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
	}

	public StickyDatePicker(Context context) {
		this(context, null);
	}

	public StickyDatePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
		datePicker.setOnDateChangedListener(listener);
	}

	public void setDate(Date date) {
		datePicker.setDate(date);
	}

	public void setDate(long time) {
		datePicker.setDate(time);
	}

	public void setDate(int day, int month, int year) {
		datePicker.setDate(day, month, year);
	}

	public void setDateRange(Date minDate, Date maxDate) {
		datePicker.setDateRange(minDate, maxDate);
	}

	public void setDateRange(int minDay, int minMonth, int minYear, int maxDay, int maxMonth, int maxYear) {
		datePicker.setDateRange(minDay, minMonth, minYear, maxDay, maxMonth, maxYear);
	}

	public void setDayLabelRenderer(DatePicker.DayLabelRenderer renderer) {
		datePicker.setDayLabelRenderer(renderer);
	}

	public int getDay() {
		return datePicker.getDay();
	}

	public int getMonth() {
		return datePicker.getMonth();
	}

	public int getYear() {
		return datePicker.getYear();
	}

	public void setAllwaysDispatchEvent(boolean allwaysDispatchEvent) {
		datePicker.setAllwaysDispatchEvent(allwaysDispatchEvent);
	}

	private void updateHeader(int firstVisiblePosition) {
		DatePicker.MonthAdapter adapter = (DatePicker.MonthAdapter) datePicker.getAdapter();
		int listPosition = firstVisiblePosition;
		int adapterCount = adapter == null ? 0 : adapter.getCount();
		if (adapterCount == 0) {
			return;
		}
		// mHeader is passed in as the view to reuse. If a different view comes back, it replaces
		// the current header.
		View header = adapter.getHeaderView(listPosition, mHeader, StickyDatePicker.this);
		if (mHeader != header) {
			if (header == null) {
				throw new NullPointerException("header may not be null");
			}
			swapHeader(header);
		}

		int headerHeight = mHeader != null ? mHeader.getMeasuredHeight() : 0;
		if (datePicker.getChildCount() > 0) {
			View firstItem = datePicker.getChildAt(0);
			// If the first row's bottom is already above the header's bottom edge, the next row
			// counts as first. This only affects the hide check below.
			if (firstItem.getBottom() < headerHeight) {
				listPosition++;
			}
		}

		int headerOffset = 0;
		int top = 0;
		for (int i = 0; i < datePicker.getChildCount(); i++) {
			View child = datePicker.getChildAt(i);
			if (i == 0) {
				top = child.getTop();
			}
			// Example: with headerHeight 40, the first row whose top lies between 0 and 40 sets
			// the offset. A top of 25 gives 25 - 40 = -15, which moves the header up 15 pixels.
			if ((child.getTop() >= 0) && (child.getTop() <= headerHeight)) {
				headerOffset = child.getTop() - headerHeight;
				break;
			}
		}

		// At the very top of the list, with the first row fully in view, the header is hidden.
		if (top >= 0 && listPosition == 0) {
			mHeader.setVisibility(View.GONE);
		} else {
			// A row top of 0 gives exactly -headerHeight, which would push the header fully out of
			// view.
			if (headerOffset <= -headerHeight) {// 如果headview画不下了,设置偏移为0
				headerOffset = 0;
				mHeader.setVisibility(View.VISIBLE);
				setHeaderOffet(headerOffset);
			} else {
				mHeader.setVisibility(View.VISIBLE);
				setHeaderOffet(headerOffset);
			}
		}
	}

	private void swapHeader(View newHeader) {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mHeader = newHeader;
		mHeader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(mHeader);
	}

	@SuppressLint("NewApi")
	private void setHeaderOffet(int offset) {
		// Does nothing when the offset has not changed, unless the -1 marker forces it to apply.
		if (mHeaderOffset == -1 || mHeaderOffset != offset) {
			mHeaderOffset = offset;

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// 这些方法是Android 3.0以后才有的
				mHeader.setTranslationY(mHeaderOffset);
			} else {
				// The cast holds because swapHeader gives the header FrameLayout params, which
				// carry margins.
				MarginLayoutParams mlp = (MarginLayoutParams) mHeader.getLayoutParams();
				mlp.topMargin = mHeaderOffset;
				mHeader.setLayoutParams(mlp);
			}
		}

	}

	/**
	 * Removes the header and resets the offset marker, so the next header that is swapped in gets
	 * its offset applied afresh.
	 */
	private void clearHeader() {
		if (mHeader != null) {
			removeView(mHeader);
			mHeader = null;
			mHeaderOffset = -1;
		}
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

}
