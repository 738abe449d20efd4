/*
 * Shows a dialog with a scrolling date picker for choosing a start and an end day, and hands the
 * choice to an OnDateRangeSelectedListener as yyyy-MM-dd strings. show resets the per-showing
 * state, sets the picker range and loads recorded dates for the newest position. Further loads run
 * whenever scrolling stops. Each load asks GrowthLogApi for the dates that have records, adds them
 * to recordedDates and redraws the adapter so the day renderer can label those days. Two
 * ValueAnimators change layout margins: one slides the panel in and out while fading the hint
 * views, the other moves the header and crossfades its two states once a first day is picked.
 */
package com.evrodor.module.grow.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.DatePicker;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.BlurDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.alarm.week.GrowthLogApi;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateRangeDialog extends BlurDialog implements View.OnClickListener {

    private View container;
    private View selectedHeader;
    private TextView defaultHeader, startDateText, endDateText;
    private View headerLayout;

    private View panelView;
    private DatePicker datePicker;
    private RoundRectTextView confirmButton;

    private ImageView headerImage;

    private View hintView;

    private View hintTextView;

    private ValueAnimator panelAnimator;
    private ValueAnimator headerAnimator;

    /**
     * True from show until dismiss. The panel animator reads it to decide whether the hint views
     * fade in or out, and show refuses to run again while it is set.
     */
    private boolean isShowing;

    /**
     * Set on the first non-empty selection so the header animation starts only once; the header
     * animator reads it to choose which header fades in.
     */
    private boolean hasSelection;

    private OnDateRangeSelectedListener dateRangeListener;

    /**
     * Stored by show and passed unchanged to every GrowthLogApi request made by loadRecords.
     */
    private long babyId;

    private int mode;
    private int recordType;

    /**
     * Day states returned by getDateStatus, which checks them in this order, so today takes
     * priority over start, end and recorded.
     */
    private final int statusToday = 0;
    private final int statusStart = 1;
    private final int statusEnd = 2;
    private final int statusRecorded = 3;
    private final int statusOther = 4;

    /**
     * Adapter positions already requested, and the date strings reported as recorded. show clears
     * both. A position is marked before its request completes, so a failed request is not repeated
     * for it during that showing.
     */
    private List<Integer> loadedPositions = new ArrayList<>();
    private List<String> recordedDates = new ArrayList<>();

    public DateRangeDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.fp);
        today = new Date();
        defaultHeader = (TextView) findViewById(com.umeng.R.id.title);
        selectedHeader = findViewById(R.id.i1);
        startDateText = (TextView) findViewById(R.id.adt);
        endDateText = (TextView) findViewById(R.id.mx);
        headerLayout = findViewById(com.huawei.updatesdk.R.id.content_layout);
        datePicker = (DatePicker) findViewById(R.id.a88);
        container = findViewById(R.id.ku);
        hintView = findViewById(R.id.kw);
        hintTextView = findViewById(R.id.kt);
        panelView = findViewById(R.id.kv);
        confirmButton = (RoundRectTextView) findViewById(R.id.a2e);
        findViewById(R.id.a2e).setOnClickListener(this);
        findViewById(R.id.bb).setOnClickListener(this);

        // The size of the content's top padding and of the negative top margin on R.id.fn depends
        // on StatusBarUtils.isAboveMarshmallow.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(R.id.fn).getLayoutParams();
        if (StatusBarUtils.isAboveMarshmallow()) {
            container.setPadding(0, getResources().getDimensionPixelSize(R.dimen.c7), 0, 0);
            params.topMargin = -getResources().getDimensionPixelSize(R.dimen.dy);
        } else {
            container.setPadding(0, getResources().getDimensionPixelSize(R.dimen.fk), 0, 0);
            params.topMargin = -getResources().getDimensionPixelSize(R.dimen.dimen_7f0600a2);
        }

        setHeaderImage(headerImage);
        // Each frame sets panelView's top margin to the animated value and fades both hint views
        // by the animated fraction: in while showing, out after dismiss.
        panelAnimator = new ValueAnimator();
        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panelView.getLayoutParams();
                params.topMargin = value;
                panelView.requestLayout();

                if (isShowing) {
                    hintView.setAlpha(animation.getAnimatedFraction());
                    hintTextView.setAlpha(animation.getAnimatedFraction());
                } else {
                    hintView.setAlpha(1 - animation.getAnimatedFraction());
                    hintTextView.setAlpha(1 - animation.getAnimatedFraction());
                }
            }
        });

        // Each frame moves headerLayout's top margin. With a selection the selected header goes
        // from alpha 0 to 1 while the default header goes from 1 to 0; without one the fade is
        // reversed.
        headerAnimator = new ValueAnimator();
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
                params.topMargin = value;
                headerLayout.requestLayout();
                if (hasSelection) {
                    selectedHeader.setAlpha(animation.getAnimatedFraction());
                    defaultHeader.setAlpha(1 - animation.getAnimatedFraction());
                } else {
                    selectedHeader.setAlpha(1 - animation.getAnimatedFraction());
                    defaultHeader.setAlpha(animation.getAnimatedFraction());
                }
            }
        });

        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(List<DatePicker.DateItem> dateItems) {
                // An empty list turns the confirm button to R.color.c7. A non-empty list fills the
                // start text from the first item and the end text from the second item, or shows a
                // prompt when only one day is picked. month is zero-based, so it is shifted by one
                // for display.
                int count = dateItems.size();
                if (count > 0) {
                    DatePicker.DateItem item = dateItems.get(0);
                    if (!hasSelection) {
                        hasSelection = true;
                        // Only the first selection starts the header animation, from R.dimen.f8 to
                        // R.dimen.c7 over 250 ms.
                        headerAnimator.setIntValues(getResources().getDimensionPixelSize(R.dimen.f8), getResources().getDimensionPixelSize(R.dimen.c7));
                        headerAnimator.setDuration(250);
                        headerAnimator.start();
                    }

                    startDateText.setText(String.format(Locale.CHINESE, "%1$d年%2$d月%3$d日", item.year, item.month + 1, item.day));
                    if (count > 1) {
                        DatePicker.DateItem item2 = dateItems.get(1);
                        endDateText.setText(String.format(Locale.CHINESE, "%1$d年%2$d月%3$d日", item2.year, item2.month + 1, item2.day));
                    } else {
                        endDateText.setText("请选择结束时间");
                    }
                    confirmButton.setRectColor(getResources().getColor(R.color.e0));
                } else {
                    confirmButton.setRectColor(getResources().getColor(R.color.c7));
                }
            }
        });

        datePicker.setAutoCompleteWeek(false);
        // The renderer calls getDateStatus for each day it draws, so labels and colors follow the
        // current selection and the contents of recordedDates.
        datePicker.setDayLabelRenderer(new DatePicker.DayLabelRenderer() {

            @Override
            public boolean isSpecialDay(int year, int month, int day, int week) {
                int status = getDateStatus(year, month, day, week);
                return status == statusToday || status == statusEnd || status == statusStart || status == statusRecorded;
            }

            @Override
            public String getLabel(int year, int month, int day, int week) {

                int status = getDateStatus(year, month, day, week);
                switch (status) {
                    case statusToday:
                        return "今天";
                    case statusStart:
                        return "开始";
                    case statusEnd:
                        return "结束";
                    case statusRecorded:
                        return "已记";
                    default:
                        return null;
                }
            }

            @Override
            public int getLabelColor(int year, int month, int day, int week, boolean selected) {
                int status = getDateStatus(year, month, day, week);
                switch (status) {
                    case statusToday:
                    case statusRecorded:
                        return getResources().getColor(R.color.e0);
                    case statusStart:
                    case statusEnd:
                        return Color.WHITE;
                    default:
                        return Color.TRANSPARENT;
                }
            }

            @Override
            public int getTextColor(int year, int month, int day, int week) {
                int status = getDateStatus(year, month, day, week);
                if (status == statusToday || status == statusRecorded) {
                    return getResources().getColor(R.color.e0);
                } else {
                    return getResources().getColor(R.color.e5);
                }
            }

            @Override
            public boolean isDisabled(int year, int month, int day, int week) {
                return false;
            }
        });

        // Loading waits until scrolling settles, then requests records around the first visible
        // position.
        datePicker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadRecords(datePicker.getFirstVisiblePosition());
                }
            }
        });
    }

    /**
     * Captured once in the constructor and not refreshed by show; getDateStatus compares each day
     * against it.
     */
    private Date today;

    /**
     * Date.getYear counts from 1900 and Date.getMonth is zero-based like the month argument.
     * Because of the check order, a start day that is also today reports statusToday, and a day
     * matching both selected items reports statusStart.
     */
    private int getDateStatus(int year, int month, int day, int week) {
        if (today.getYear() + 1900 == year && today.getMonth() == month && today.getDate() == day) {
            return statusToday;
        }
        List<DatePicker.DateItem> items = datePicker.getSelectList();
        if (items != null) {
            if (items.size() > 0) {
                DatePicker.DateItem item = items.get(0);
                if (item.matches(year, month, day)) {
                    return statusStart;
                }
            }
            if (items.size() > 1) {
                DatePicker.DateItem item = items.get(1);
                if (item.matches(year, month, day)) {
                    return statusEnd;
                }
            }
        }
        if (isRecorded(year, month, day, week)) {
            return statusRecorded;
        } else {
            return statusOther;
        }

    }

    /**
     * Shifts the zero-based month and pads month and day to two digits, so month 0, day 5 of year
     * Y becomes Y-01-05. The result must match an entry in recordedDates exactly.
     */
    private boolean isRecorded(int year, int month, int day, int week) {
        String target = String.format(Locale.CHINESE, "%1$d-%2$02d-%3$02d", year, month + 1, day);
        return recordedDates.contains(target);
    }

    // Requests the recorded dates for the not yet loaded pages around the given position.
    private void loadRecords(int table) {
        // Steps back one position so the neighbour above is covered too, then takes up to three
        // positions. When scrolling stops with position 200 first visible, positions 199 to 201
        // are taken.
        if (table > 0) {
            table = table - 1;
        }
        // Near the end the window shrinks: with 481 items, show passes 481, table becomes 480, 480
        // + 3 exceeds 481, and count is 481 - 480 = 1.
        int count = (table + 3) > datePicker.getAdapter().getItemCount() ? datePicker.getAdapter().getItemCount() - table : 3;
        int start = -1;
        int end = -1;
        // start becomes the first position not yet loaded and end the last one. Positions loaded
        // earlier that lie between them still fall inside the requested date span.
        for (int i = 0; i < count; i++) {
            int target = table + i;
            if (!loadedPositions.contains(target)) {
                loadedPositions.add(target);
                if (start == -1) {
                    start = target;
                }
                if (end != target) {
                    end = target;
                }
            }
        }
        // Every position in the window was already loaded, so no request is made.
        if (start == -1 || end == -1) {
            return;
        }
        DatePicker.DateItem item = datePicker.getDateItem(start);
        String startDate = String.format(Locale.CHINESE, "%1$d-%2$02d-%3$02d", item.year, item.month + 1, item.day);

        item = datePicker.getDateItem(end);
        // Calendar months are zero-based, so setting item.month + 1 moves one month past the end
        // item's date before formatting. The calendar rolls over, so an end item with month 11
        // becomes month 0 of the following year, formatted as year + 1, 01 and the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(item.year, item.month + 1, item.day);
        String endDate = String.format(Locale.CHINESE, "%1$d-%2$02d-%3$02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));


        // The cast requires the dialog's context to be an Activity. On success any returned dates
        // are appended and the whole adapter redraws so the labels appear. Errors are ignored, and
        // the positions stay marked as loaded.
        GrowthLogApi.getCalendarEventDates((Activity) getContext(), babyId, mode, recordType, startDate, endDate, new TypedApiCallback<List<String>>() {
            @Override
            public void onSuccess(ApiResponse<List<String>> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<List<String>> response) {
                if (response.getData() != null) {
                    recordedDates.addAll(response.getData());
                    datePicker.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    public void setOnSelectRecordDateListener(OnDateRangeSelectedListener listener) {
        this.dateRangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With at least one day selected, the listener gets the first and last selected items, so
        // a single day yields the same start and end string. The listener is then dropped so it
        // reports only once. With nothing selected the dialog just closes and keeps the listener.
        if (v.getId() == R.id.a2e) {
            if (dateRangeListener != null) {
                List<DatePicker.DateItem> items = datePicker.getSelectList();
                if (items.size() > 0) {
                    DatePicker.DateItem start = items.get(0);
                    DatePicker.DateItem end = items.get(items.size() - 1);
                    String startDate = String.format(Locale.CHINESE, "%1$d-%2$02d-%3$02d", start.year, start.month + 1, start.day);
                    String endDate = String.format(Locale.CHINESE, "%1$d-%2$02d-%3$02d", end.year, end.month + 1, end.day);
                    dateRangeListener.onSelected(startDate, endDate);
                    dateRangeListener = null;
                }
            }
            dismiss();
        } else if (v.getId() == R.id.bb) {
            if (dateRangeListener != null) {
                dateRangeListener.onSelected(null, null);
                dateRangeListener = null;
            }
            dismiss();
        }
    }

    /**
     * Ignored while the dialog is showing or the panel is still animating. The request parameters
     * are replaced and both caches cleared, so records from an earlier showing are not reused.
     */
    public void show(ViewGroup parent, long babyId, int mode, int recordType) {
        if (isShowing || panelAnimator.isRunning()) {
            return;
        }
        this.babyId = babyId;
        this.mode = mode;
        this.recordType = recordType;
        loadedPositions.clear();
        recordedDates.clear();

        // The picker covers 40 years back up to now; the earlier date is passed first.
        Date start = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(Calendar.YEAR, -40);
        Date end = calendar.getTime();
        isShowing = true;
        datePicker.setRange(end, start);
        datePicker.scrollTo(start, false);
        datePicker.reset();
        // Passing the item count makes loadRecords step back to the last position and load only
        // that one.
        loadRecords(datePicker.getAdapter().getItemCount());

        // Slides the panel down from minus R.dimen.ff to a top margin of 0 over 250 ms.
        panelAnimator.setIntValues(-getResources().getDimensionPixelSize(R.dimen.ff), 0);
        panelAnimator.setDuration(250);
        panelAnimator.start();
        show(parent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared before the animator starts so its listener fades the hint views out.
        isShowing = false;
        // If the show animation is still running, the slide-out is skipped.
        if (panelAnimator.isRunning()) {
            return;
        }
        // Slides the panel up by the container's full measured height.
        panelAnimator.setIntValues(0, -container.getMeasuredHeight());
        panelAnimator.setDuration(250);
        panelAnimator.start();
    }

    /**
     * Adds the image as the first child of R.id.fn, filling it. If the group or the image is
     * missing, the image is only stored in headerImage.
     */
    public void setHeaderImage(ImageView image) {
        ViewGroup group = (ViewGroup) findViewById(R.id.fn);
        if (group != null && image != null) {
            group.addView(image, 0, new FrameLayout.LayoutParams(-1, -1));
        } else {
            headerImage = image;
        }
    }

    /**
     * Receives yyyy-MM-dd strings for start and end, or null for both when the R.id.bb button is
     * used.
     */
    public interface OnDateRangeSelectedListener {
        void onSelected(String startDate, String endDate);
    }
}
