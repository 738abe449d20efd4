/*
 * Lists the months between two whole-day bounds as rows of a ListView and keeps one selected day
 * in the year, month and day fields. DayPickerAdapter turns a row position into a year and month
 * counted from minDate and fills a reused row with a title and a MonthView. MonthView draws the
 * grid, and an ACTION_UP on an enabled day calls selectDay, which stores the day, redraws every
 * row and tells the listener. setDate takes the same path and then scrolls to the day's month.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Vertical list of months, one row per month between the minimum and maximum date. A tap on an
 * enabled day selects it. Months are 0-based as in {@link Calendar}.
 */
public class DayPickerView extends ListView {

    /** Decides per day whether it can be picked, whether it is marked and its label colour. */
    public interface DayLabelRenderer {
        boolean isDayEnabled(int year, int month, int day, int dayOfWeek);

        boolean isDayHighlighted(int year, int month, int day, int dayOfWeek);

        int getDayLabelColor(int year, int month, int day, int dayOfWeek);
    }

    public interface OnDateChangedListener {
        void onDateChanged(int day, int month, int year);
    }

    private final Calendar minDate = Calendar.getInstance();
    private final Calendar maxDate = Calendar.getInstance();
    /**
     * -1 in all three means nothing has been selected yet, and the getters return it as it is.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    private boolean alwaysDispatchEvent;
    private DayLabelRenderer dayLabelRenderer;
    private OnDateChangedListener onDateChangedListener;
    private final DayPickerAdapter adapter;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        // Without a range set, the list runs from today for one year.
        clearTime(minDate);
        // Copies minDate after its time is cleared, so both default bounds fall at midnight, a
        // year apart.
        maxDate.setTimeInMillis(minDate.getTimeInMillis());
        maxDate.add(Calendar.YEAR, 1);
        adapter = new DayPickerAdapter();
        setAdapter(adapter);
    }

    /**
     * Sets only the time fields, unlike Calendar.clear, so the date itself is kept.
     */
    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.onDateChangedListener = listener;
    }

    public void setDayLabelRenderer(DayLabelRenderer renderer) {
        this.dayLabelRenderer = renderer;
        adapter.notifyDataSetChanged();
    }

    /** When set, a pick of the day already selected is reported again. */
    public void setAlwaysDispatchEvent(boolean always) {
        this.alwaysDispatchEvent = always;
    }

    public void setDateRange(Date min, Date max) {
        minDate.setTime(min);
        // Cutting both bounds to midnight makes them compare as whole days in isInRange.
        clearTime(minDate);
        maxDate.setTime(max);
        clearTime(maxDate);
        adapter.notifyDataSetChanged();
    }

    public void setDate(Date date) {
        setDate(date.getTime());
    }

    public void setDate(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        // Selects before scrolling, so the listener fires even when the month is not listed.
        selectDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Counts months from the first row, ignoring the day.
        int position = (c.get(Calendar.YEAR) - minDate.get(Calendar.YEAR)) * 12 + c.get(Calendar.MONTH) - minDate.get(Calendar.MONTH);
        // A date outside the listed months is still selected, but the list does not move.
        if (position >= 0 && position < adapter.getCount()) {
            setSelection(position);
        }
    }

    public void goToToday() {
        setDate(System.currentTimeMillis());
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    private void selectDay(int newYear, int newMonth, int newDay) {
        // Compared before overwriting, so a repeat pick notifies only when alwaysDispatchEvent is
        // set.
        boolean changed = newYear != year || newMonth != month || newDay != day;
        year = newYear;
        month = newMonth;
        day = newDay;
        // Every visible row is rebound, so the old circle goes and the new one appears.
        adapter.notifyDataSetChanged();
        if ((changed || alwaysDispatchEvent) && onDateChangedListener != null) {
            // Arguments are day, month, year, with a zero-based month.
            onDateChangedListener.onDateChanged(day, month, year);
        }
    }

    private boolean isInRange(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        // The day is built at midnight like the bounds, so both the first and the last day are
        // inside.
        return !c.before(minDate) && !c.after(maxDate);
    }

    /** One row per month; also makes the month title that StickyDatePicker pins on top. */
    public class DayPickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Months from the first row through the last, inclusive: November (10) to the next
            // February (1) gives 12 + 1 - 10 + 1 = 4 rows; a negative count becomes 0.
            int count = (maxDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR)) * 12
                    + maxDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH) + 1;
            return Math.max(count, 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private int yearAt(int position) {
            // Adds the position to minDate's month and carries whole years: from November (10),
            // position 3 gives the next year and month 13 % 12 = 1, February.
            return minDate.get(Calendar.YEAR) + (minDate.get(Calendar.MONTH) + position) / 12;
        }

        private int monthAt(int position) {
            return (minDate.get(Calendar.MONTH) + position) % 12;
        }

        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : createHeader(parent.getContext());
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(yearAt(position), monthAt(position), 1);
            // The locale's preferred layout for a year with the full month name.
            String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yMMMM");
            header.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime()));
            return header;
        }

        private TextView createHeader(Context context) {
            TextView header = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            header.setPadding(padding, padding, padding, padding);
            header.setGravity(Gravity.CENTER);
            header.setBackgroundColor(Color.WHITE);
            // TextView.setText reads the layout params once the header has been measured.
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measuring with unspecified sizes gives the header its natural size right away,
            // before any parent lays it out.
            header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return header;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                // Child 0 is always the title and child 1 the month grid; getView relies on this
                // order when it reuses a row.
                row.addView(createHeader(parent.getContext()));
                row.addView(new MonthView(parent.getContext()));
            }
            // Rebinds the reused title in place; the view returned is that same child, so it is
            // not needed.
            getHeaderView(position, row.getChildAt(0), parent);
            ((MonthView) row.getChildAt(1)).setMonth(yearAt(position), monthAt(position));
            return row;
        }
    }

    /** Grid of the days of one month, a column per weekday. */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int cellHeight;
        private int viewYear;
        private int viewMonth;

        MonthView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            cellHeight = (int) (40 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        }

        void setMonth(int y, int m) {
            viewYear = y;
            viewMonth = m;
            requestLayout();
            invalidate();
        }

        /** Column of the 1st of the month, counted from the locale's first weekday. */
        private int firstColumn(Calendar c) {
            // Shifts the weekday by the locale's first day: with weeks starting Monday (2), a 1st
            // on Sunday (1) gives (1 - 2 + 7) % 7 = 6, the last column.
            return (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        }

        private Calendar firstDay() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(viewYear, viewMonth, 1);
            return c;
        }

        private int rows() {
            Calendar c = firstDay();
            // Rounds the leading blank cells plus the month's days up to whole weeks.
            return (firstColumn(c) + c.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height follows the month's rows only; the title is a separate view.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows() * cellHeight);
        }

        private boolean isEnabled(int d, int dayOfWeek) {
            return isInRange(viewYear, viewMonth, d)
                    && (dayLabelRenderer == null || dayLabelRenderer.isDayEnabled(viewYear, viewMonth, d, dayOfWeek));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Calendar c = firstDay();
            int first = firstColumn(c);
            int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            float cellWidth = getWidth() / 7f;
            float radius = Math.min(cellWidth, cellHeight) * 0.4f;
            for (int d = 1; d <= days; d++) {
                c.set(Calendar.DAY_OF_MONTH, d);
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                int cell = first + d - 1;
                float cx = (cell % 7 + 0.5f) * cellWidth;
                float cy = (cell / 7 + 0.5f) * cellHeight;
                boolean enabled = isEnabled(d, dayOfWeek);
                boolean selected = viewYear == year && viewMonth == month && d == day;
                // The renderer's colour is asked for enabled days only; disabled ones end up light
                // grey.
                int color = dayLabelRenderer != null && enabled
                        ? dayLabelRenderer.getDayLabelColor(viewYear, viewMonth, d, dayOfWeek) : Color.DKGRAY;
                if (!enabled) {
                    color = Color.LTGRAY;
                }
                // A selected day gets a filled circle in its day colour, and an enabled
                // highlighted day only an outline.
                if (selected) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color);
                    canvas.drawCircle(cx, cy, radius, paint);
                } else if (enabled && dayLabelRenderer != null
                        && dayLabelRenderer.isDayHighlighted(viewYear, viewMonth, d, dayOfWeek)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(color);
                    canvas.drawCircle(cx, cy, radius, paint);
                }
                // Back to fill so the number is not drawn as an outline.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(selected ? Color.WHITE : color);
                // ascent is negative, so subtracting half of descent + ascent centres the digits
                // vertically on cy.
                canvas.drawText(String.valueOf(d), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Calendar c = firstDay();
                // Row times seven plus the column, where column = x * 7 / width; blank cells
                // before the 1st or after the last day give a d outside the month and are ignored.
                int cell = (int) (event.getY() / cellHeight) * 7 + (int) (event.getX() * 7 / getWidth());
                int d = cell - firstColumn(c) + 1;
                if (d >= 1 && d <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    c.set(Calendar.DAY_OF_MONTH, d);
                    if (isEnabled(d, c.get(Calendar.DAY_OF_WEEK))) {
                        selectDay(viewYear, viewMonth, d);
                    }
                }
            }
            // Returns true for every action so the view keeps receiving the gesture through to
            // ACTION_UP.
            return true;
        }
    }
}
