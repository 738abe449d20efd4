/*
 * Shows a scrolling list of month pages between two bounds and turns taps on day cells into a
 * selection that is reported to a listener. MonthAdapter binds position n to the month n months
 * after minDate's month through monthAt. Each MonthView draws its grid and maps an ACTION_UP back
 * to a day. onDayClicked edits the shared selectList and then rebinds every page, so isSelected
 * redraws the marks. minDate, maxDate, selectList, dayLabelRenderer and autoCompleteWeek are
 * shared by all pages, so each setter that changes what is drawn calls notifyDataSetChanged;
 * whether dayLabelRenderer is an Adapter switches both the drawing and the tap rule.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Vertical list of month pages, one per month from the range's first month to its last; tapping
 * days selects a start and an end date (a third tap starts over). Each page is a 7-column grid of
 * the month's days, labelled and coloured by the DayLabelRenderer. Months are zero-based as in
 * Calendar. With a day {@link Adapter} (the appointment picker's) a tap selects that one day, the
 * adapter's top and bottom texts are drawn above and below the day number, and the listener gets
 * {@link DayItem}s.
 */
public class DatePicker extends RecyclerView {

    /**
     * Both bounds start at the moment of construction, so until setRange is called the list holds
     * a single page, the current month.
     */
    private final Calendar minDate = Calendar.getInstance();
    private final Calendar maxDate = Calendar.getInstance();
    /**
     * Holds at most two items kept in day order, start then end; with a day Adapter it holds a
     * single DayItem.
     */
    private final List<DateItem> selectList = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private final MonthAdapter monthAdapter = new MonthAdapter();
    private OnDateChangedListener dateChangedListener;
    private DayLabelRenderer dayLabelRenderer;
    /** Whether a month page also shows the days of the neighbouring months in its first and last week. */
    private boolean autoCompleteWeek = true;
    /** Whether a tap on the day already selected is reported again. */
    private boolean alwaysDispatchEvent;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        // monthAdapter is a field initializer, which runs right after super returns, so it is
        // already built when it is attached here.
        setAdapter(monthAdapter);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    public void setDayLabelRenderer(DayLabelRenderer renderer) {
        this.dayLabelRenderer = renderer;
        // Rebinding every page makes the visible months redraw with the new labels and colours.
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Read only in the day Adapter branch of onDayClicked; taps that build a range notify every
     * time.
     */
    public void setAlwaysDispatchEvent(boolean alwaysDispatchEvent) {
        this.alwaysDispatchEvent = alwaysDispatchEvent;
    }

    public void setAutoCompleteWeek(boolean autoCompleteWeek) {
        this.autoCompleteWeek = autoCompleteWeek;
        monthAdapter.notifyDataSetChanged();
    }

    /** Sets the first and the last selectable day. */
    public void setRange(Date min, Date max) {
        // The page count and each page's month come from these calendars' year and month, while
        // inRange also reads their day and, for maxDate, its time.
        minDate.setTime(min);
        maxDate.setTime(max);
        monthAdapter.notifyDataSetChanged();
    }

    public void setDateRange(Date min, Date max) {
        setRange(min, max);
    }

    public void scrollTo(Date date, boolean smooth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Counts whole months from the range's first month, ignoring the day: a date 14 months
        // after that month gives position 14.
        int position = (calendar.get(Calendar.YEAR) - minDate.get(Calendar.YEAR)) * 12
                + calendar.get(Calendar.MONTH) - minDate.get(Calendar.MONTH);
        // Clamps to the existing pages; with a max before min the count is 0, min gives -1 and max
        // lifts it back to 0.
        position = Math.max(0, Math.min(position, monthAdapter.getItemCount() - 1));
        if (smooth) {
            smoothScrollToPosition(position);
        } else {
            // Aligns the page's top edge with the list's top edge rather than just bringing it
            // into view.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /** Clears the selection. */
    public void reset() {
        // Unlike clearSelection, reset also tells the listener, which then receives an empty list.
        selectList.clear();
        monthAdapter.notifyDataSetChanged();
        notifyDateChanged();
    }

    public void clearSelection() {
        selectList.clear();
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not the copy that the listener is given.
     */
    public List<DateItem> getSelectList() {
        return selectList;
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    /** The first day of the month page at the given position. */
    public DateItem getDateItem(int position) {
        // Always day 1, whatever day minDate holds.
        Calendar calendar = monthAt(position);
        return new DateItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    private Calendar monthAt(int position) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields and set uses day 1, so adding months never rolls over from
        // a long month; a minDate on the 31st plus one month still lands in the next month.
        calendar.clear();
        calendar.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), 1);
        calendar.add(Calendar.MONTH, position);
        return calendar;
    }

    private boolean inRange(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The day is taken at midnight and minDate is rebuilt at its own midnight, so the first
        // day counts whatever time minDate holds; maxDate keeps its time, so a day counts while
        // its midnight is not after that moment.
        calendar.set(year, month, day);
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
        return !calendar.before(min) && !calendar.after(maxDate);
    }

    private void onDayClicked(DateItem item) {
        if (dayLabelRenderer instanceof Adapter) {
            // In Adapter mode a tap always replaces the selection with one DayItem; same marks a
            // repeat tap on the current day, which stays silent unless alwaysDispatchEvent is set.
            boolean same = selectList.size() == 1 && item.compareTo(selectList.get(0)) == 0;
            selectList.clear();
            selectList.add(new DayItem(item.year, item.month, item.day));
            monthAdapter.notifyDataSetChanged();
            if (!same || alwaysDispatchEvent) {
                notifyDateChanged();
            }
            return;
        }
        // A third tap discards the finished range and starts a new one with this day.
        if (selectList.size() >= 2) {
            selectList.clear();
        }
        // With the start on the 10th, a tap on the 5th is inserted in front, giving [5th, 10th],
        // so the list stays ordered.
        if (selectList.size() == 1 && item.compareTo(selectList.get(0)) < 0) {
            // An earlier second tap becomes the start.
            selectList.add(0, item);
        } else if (selectList.size() != 1 || item.compareTo(selectList.get(0)) != 0) {
            // Reached when the list is empty or holds one earlier day; a tap on the start day
            // itself adds nothing, though the listener below is still told.
            selectList.add(item);
        }
        monthAdapter.notifyDataSetChanged();
        notifyDateChanged();
    }

    private void notifyDateChanged() {
        if (dateChangedListener != null) {
            // Hands over a copy, so a listener that keeps the list is not changed by later taps.
            dateChangedListener.onDateChanged(new ArrayList<>(selectList));
        }
    }

    /**
     * True for either end or, once both ends exist, for any day strictly between them; ends on the
     * 3rd and 6th mark the 3rd through the 6th.
     */
    private boolean isSelected(int year, int month, int day) {
        for (DateItem item : selectList) {
            if (item.matches(year, month, day)) {
                return true;
            }
        }
        if (selectList.size() == 2) {
            DateItem current = new DateItem(year, month, day);
            return current.compareTo(selectList.get(0)) > 0 && current.compareTo(selectList.get(1)) < 0;
        }
        return false;
    }

    /**
     * Mutable day value with a zero-based month; it is compared through matches or compareTo,
     * since equals is not overridden.
     */
    public static class DateItem {
        public int year;
        public int month;
        public int day;

        public DateItem(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public boolean matches(int year, int month, int day) {
            return this.year == year && this.month == month && this.day == day;
        }

        int compareTo(DateItem other) {
            // Packs each date into one number; a month below 12 and a day below 32 keep the fields
            // apart, e.g. month 11 day 31 adds 1131, which stays below the next year's value plus
            // 1.
            return Integer.compare(year * 10000 + month * 100 + day, other.year * 10000 + other.month * 100 + other.day);
        }
    }

    /** A day picked with a day Adapter. */
    public static class DayItem extends DateItem {
        public DayItem(int year, int month, int day) {
            super(year, month, day);
        }
    }

    /**
     * Gets a copy of the selection: empty after reset, one item while a range is half picked or in
     * Adapter mode, and start then end once a range is done.
     */
    public interface OnDateChangedListener {
        void onDateChanged(List<DateItem> dateItems);
    }

    /** Decides how each day of a page looks; week is Calendar's day of week (Sunday is 1). */
    public interface DayLabelRenderer {
        boolean isSpecialDay(int year, int month, int day, int week);

        String getLabel(int year, int month, int day, int week);

        int getLabelColor(int year, int month, int day, int week, boolean selected);

        int getTextColor(int year, int month, int day, int week);

        boolean isDisabled(int year, int month, int day, int week);
    }

    /**
     * Per-day texts and colours for a day picker; position is Calendar's day of week. The top text
     * is the day's label, the bottom text shows under the number when isBottomTextVisible.
     */
    public abstract static class Adapter implements DayLabelRenderer {
        public abstract boolean isBottomTextVisible(int year, int month, int day, int position);

        public abstract String getBottomText(int year, int month, int day, int position);

        public abstract String getTopText(int year, int month, int day, int position);

        public abstract int getTextSize(int year, int month, int day, int position);

        public abstract float getTextOffsetY(float longItemHeight);

        public abstract int getTextColor(int year, int month, int day, int position, boolean isSelect);

        @Override
        public boolean isSpecialDay(int year, int month, int day, int week) {
            // A day counts as special exactly when it has a top text.
            return getTopText(year, month, day, week) != null;
        }

        @Override
        public String getLabel(int year, int month, int day, int week) {
            return getTopText(year, month, day, week);
        }

        @Override
        public int getLabelColor(int year, int month, int day, int week, boolean selected) {
            return getTextColor(year, month, day, week, selected);
        }

        @Override
        public int getTextColor(int year, int month, int day, int week) {
            // Routes the plain text colour to the selection-aware overload with selected false.
            return getTextColor(year, month, day, week, false);
        }
    }

    private class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MonthView view = new MonthView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((MonthView) holder.itemView).setMonth(monthAt(position));
        }

        @Override
        public int getItemCount() {
            // Months from the first page through the last, inclusive: a range from November (10)
            // to the next February (1) gives 12 + 1 - 10 + 1 = 4; a max before min gives a
            // negative count, floored to 0.
            int count = (maxDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR)) * 12
                    + maxDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH) + 1;
            return Math.max(count, 0);
        }
    }

    /** One month: a title row, then the weeks, seven cells each. */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        /**
         * Both the title row and each week row are this tall.
         */
        private final int rowHeight = (int) (48 * density);
        private int year;
        private int month;
        /**
         * Calendar's weekday of the 1st, Sunday being 1, which is also the 1st's column plus one
         * because columns start on Sunday.
         */
        private int firstWeekDay;
        private int dayCount;

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setMonth(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
            dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            requestLayout();
            invalidate();
        }

        private int weekCount() {
            // Rounds the cells from the grid's Sunday through the month's last day up to whole
            // weeks: a 31-day month starting on Saturday needs (6 + 31 + 6) / 7 = 6 rows.
            return (firstWeekDay - 1 + dayCount + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // One extra row holds the title.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight * (weekCount() + 1));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            paint.setTextSize(16 * density);
            paint.setColor(Color.DKGRAY);
            // month + 1 turns the zero-based month into the number shown.
            canvas.drawText(String.format("%1$d年%2$d月", year, month + 1), getWidth() / 2f, rowHeight * 0.6f, paint);
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, 1);
            // Steps back to the Sunday on or before the 1st, so the first cells may belong to the
            // previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -(firstWeekDay - 1));
            int cells = weekCount() * 7;
            for (int i = 0; i < cells; i++) {
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH);
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                // Advances before the skip below, so hidden neighbouring-month cells still move
                // the calendar and later cells keep their right dates.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                if (m != month && !autoCompleteWeek) {
                    continue;
                }
                float cx = (i % 7 + 0.5f) * cellWidth;
                // Row i / 7 plus one for the title row.
                float top = rowHeight * (i / 7 + 1);
                boolean selected = DatePicker.this.isSelected(y, m, d);
                // Out-of-range days and days the renderer refuses are drawn grey in the plain
                // branch.
                boolean disabled = !inRange(y, m, d) || (dayLabelRenderer != null && dayLabelRenderer.isDisabled(y, m, d, week));
                if (selected) {
                    paint.setColor(0xFFFF6D00);
                    canvas.drawCircle(cx, top + rowHeight / 2f, Math.min(cellWidth, rowHeight) / 2.2f, paint);
                }
                int textColor = dayLabelRenderer != null ? dayLabelRenderer.getTextColor(y, m, d, week) : Color.DKGRAY;
                // Selected days are white on the filled circle, disabled and neighbouring-month
                // days light grey, and the rest take the renderer's colour.
                paint.setColor(selected ? Color.WHITE : (disabled || m != month ? Color.LTGRAY : textColor));
                if (dayLabelRenderer instanceof Adapter) {
                    Adapter adapter = (Adapter) dayLabelRenderer;
                    // The adapter's colour replaces the one chosen above, so the adapter alone
                    // colours its days, selected or not.
                    paint.setColor(adapter.getTextColor(y, m, d, week, selected));
                    paint.setTextSize(adapter.getTextSize(y, m, d, week));
                    float numberY = top + rowHeight * 0.6f + adapter.getTextOffsetY(rowHeight);
                    canvas.drawText(String.valueOf(d), cx, numberY, paint);
                    String topText = adapter.getTopText(y, m, d, week);
                    // Top and bottom texts share one small fixed size.
                    paint.setTextSize(10 * density);
                    if (topText != null) {
                        canvas.drawText(topText, cx, top + rowHeight * 0.2f, paint);
                    }
                    if (adapter.isBottomTextVisible(y, m, d, week)) {
                        canvas.drawText(adapter.getBottomText(y, m, d, week), cx, top + rowHeight * 0.9f, paint);
                    }
                    continue;
                }
                paint.setTextSize(15 * density);
                canvas.drawText(String.valueOf(d), cx, top + rowHeight * 0.5f, paint);
                // The label sits under the number, coloured by getLabelColor, and only when the
                // renderer marks the day special and returns a non-null text.
                if (dayLabelRenderer != null && dayLabelRenderer.isSpecialDay(y, m, d, week)) {
                    String label = dayLabelRenderer.getLabel(y, m, d, week);
                    if (label != null) {
                        paint.setTextSize(10 * density);
                        paint.setColor(dayLabelRenderer.getLabelColor(y, m, d, week, selected));
                        canvas.drawText(label, cx, top + rowHeight * 0.85f, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Minus one skips the title row; a tap on the title gives -1 and is ignored.
                int row = (int) (event.getY() / rowHeight) - 1;
                int column = (int) (event.getX() / (getWidth() / 7f));
                if (row >= 0 && column >= 0 && column < 7) {
                    // Undoes the grid offset: for a month whose 1st is a Wednesday (firstWeekDay
                    // 4), row 0 column 3 gives 0 + 3 - 3 + 1 = 1; neighbouring-month cells fall
                    // outside 1 to dayCount and are ignored even when shown.
                    int day = row * 7 + column - (firstWeekDay - 1) + 1;
                    if (day >= 1 && day <= dayCount) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.set(year, month, day);
                        int week = calendar.get(Calendar.DAY_OF_WEEK);
                        // Repeats the drawing's disabled test, so a day drawn grey in the plain
                        // branch cannot be picked.
                        boolean disabled = !inRange(year, month, day)
                                || (dayLabelRenderer != null && dayLabelRenderer.isDisabled(year, month, day, week));
                        if (!disabled) {
                            onDayClicked(new DateItem(year, month, day));
                        }
                    }
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
