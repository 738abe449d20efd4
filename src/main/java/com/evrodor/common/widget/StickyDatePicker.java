/*
 * Wraps a DayPickerView list in a FrameLayout and pins a header above it that follows the scroll.
 * Each scroll callback passes the first visible position to updateHeader. It asks the list adapter
 * for the header for that position, swaps it in when it changes, and computes a negative offset so
 * the next row pushes the header upward. The header is hidden while the list is at its very top.
 * The offset is applied through translationY, or through a top margin on platform versions below
 * 11. The other public methods simply forward to the list.
 */
package com.evrodor.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.Date;

public class StickyDatePicker extends FrameLayout {
    private DayPickerView datePicker;

    // The header view pinned above the list
    private View headerView = null;

    // The pixel offset for that header view
    private int headerOffset = 0;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView amount, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView amount, int scrollOffset, int visibleItemCount, int totalItemCount) {
            updateHeader(scrollOffset);
        }
    };

    public StickyDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list is built from the same attrs and inserted at index 0. Because a FrameLayout
        // draws later children on top, a header added afterwards covers the list.
        datePicker = new DayPickerView(context, attrs);
        datePicker.setId(android.R.id.list);
        addView(datePicker, 0);
        datePicker.setOnScrollListener(scrollListener);
        datePicker.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public StickyDatePicker(Context context) {
        this(context, null);
    }

    public StickyDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setOnDateChangedListener(DayPickerView.OnDateChangedListener _listener) {
        datePicker.setOnDateChangedListener(_listener);
    }

    public void setDate(Date date) {
        datePicker.setDate(date);
    }

    public void setDate(long date) {
        datePicker.setDate(date);
    }

    public void setDateRange(Date min, Date max) {
        datePicker.setDateRange(min, max);
    }

    public void setDayLabelRenderer(DayPickerView.DayLabelRenderer label) {
        datePicker.setDayLabelRenderer(label);
    }

    public void goToToday() {
        datePicker.goToToday();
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

    public void setAlwaysDispatchEvent(boolean always) {
        datePicker.setAlwaysDispatchEvent(always);
    }

    /**
     * Despite the parameter name, the onScroll argument it receives is the adapter position of the
     * first visible row.
     */
    private void updateHeader(int firstVisiblePosition) {
        DayPickerView.DayPickerAdapter adapter = (DayPickerView.DayPickerAdapter) datePicker.getAdapter();
        // With no adapter or no rows there is nothing to pin, so the header is left untouched.
        int listCount = adapter == null ? 0 : adapter.getCount();
        if (listCount == 0)
            return;

        // The current header is passed in for reuse, in the same way a list adapter receives a
        // convertView.
        View header = adapter.getHeaderView(firstVisiblePosition, headerView, this);

        // If the pickerHeader view has changed, update the view at the top.
        if (headerView != header) {
            if (header == null) {
                throw new NullPointerException("header may not be null");
            }
            setHeaderView(header);
        }

        // The measured height stays 0 until the header has gone through a layout pass, for example
        // right after it is first added.
        int headerHeight = 0;
        if (headerView != null) {
            headerHeight = headerView.getMeasuredHeight();
        }

        // Update MonthPickerHeader's top to achieve the push/shove effect.
        int firstViewTop = 0;
        // If the first row's bottom is already hidden under the header, the next position is
        // treated as first. For example, with a 40 px header and the first row's bottom at 30 px,
        // position 0 becomes 1, which keeps the header from hiding.
        if (datePicker.getChildCount() > 0 && datePicker.getChildAt(0).getBottom() < headerHeight) {
            firstVisiblePosition += 1;
        }

        int newHeaderOffset = 0;
        // This finds the first row whose top lies within 0..headerHeight and lifts the header so
        // its bottom meets that row. For example, a header of 40 and a row top of 25 give an
        // offset of -15. If no row qualifies, the offset stays 0.
        for (int i = 0; i < datePicker.getChildCount(); i++) {
            View child = datePicker.getChildAt(i);
            if (i == 0) {
                firstViewTop = child.getTop();
            }
            if (child.getTop() >= 0 && child.getTop() <= headerHeight) {
                newHeaderOffset = child.getTop() - headerHeight;
                break;
            }
        }

        // Hide the header while the list is scrolled to the very top
        if (firstViewTop >= 0 && firstVisiblePosition == 0) {
            headerView.setVisibility(View.GONE);
            return;
        }

        // A row top at exactly 0 gives an offset of -headerHeight, for example -40 with a 40 px
        // header. That would push the header fully off-screen, so it snaps back to 0 instead.
        if (newHeaderOffset <= -headerHeight) {
            headerView.setVisibility(View.VISIBLE);
            setHeaderOffet(0);
        } else {
            headerView.setVisibility(View.VISIBLE);
            setHeaderOffet(newHeaderOffset);
        }
    }

    /**
     * The old header is removed first so only one pinned header exists. Re-adding places the new
     * one last, drawn above the list.
     */
    private void setHeaderView(View child) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = child;
        // Full-width, wrap-content params are set for a FrameLayout child; the header relies on
        // measuring to get its height.
        headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(headerView);
    }

    @SuppressLint("NewApi")
    private void setHeaderOffet(int headerOffset) {
        // The position is applied again only when the offset differs from the stored value, which
        // avoids redundant layout work on every scroll callback.
        if (this.headerOffset == -1 || this.headerOffset != headerOffset) {
            this.headerOffset = headerOffset;
            if (Build.VERSION.SDK_INT >= 11) {
                headerView.setTranslationY(this.headerOffset);
            } else {
                // The cast holds because setHeaderView gave the header FrameLayout.LayoutParams,
                // which extend MarginLayoutParams.
                MarginLayoutParams mlp = (MarginLayoutParams) headerView.getLayoutParams();
                mlp.topMargin = this.headerOffset;
                headerView.setLayoutParams(mlp);
            }
        }
    }
}
