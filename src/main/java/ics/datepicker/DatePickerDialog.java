/*
 * Each constructor passes no listener to the platform dialog; init then installs one platform
 * listener that builds a Calendar and hands it to the three own listeners in turn: pick, then
 * selected, then set. The own OnDateSetListener takes a Calendar, so setOnDateSetListener here is
 * an overload and the platform listener slot stays with init. setMinDate and setMaxDate2 forward
 * to the picker's bounds.
 */
package ics.datepicker;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date dialog on top of the platform one. Bounds are set through getDatePicker().setMinDate /
 * setMaxDate; setDate keeps the shown date inside them. On confirmation the listeners get a Calendar of the
 * moment of confirmation with the picked year, month and day.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public interface OnPickDateListener {
        void onPickDate(Calendar calendar);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }

    public interface OnDateSetListener {
        void onDateSet(Calendar calendar);
    }

    private OnPickDateListener onPickDateListener;
    private OnDateSelectedListener onDateSelectedListener;
    private OnDateSetListener onDateSetListener;

    public DatePickerDialog(Context context) {
        super(context);
        init();
    }

    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, null, year, monthOfYear, dayOfMonth);
        onDateSetListener = listener;
        init();
    }

    public DatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int monthOfYear,
                            int dayOfMonth) {
        super(context, themeResId, null, year, monthOfYear, dayOfMonth);
        onDateSetListener = listener;
        init();
    }

    private void init() {
        super.setOnDateSetListener(new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The Calendar starts at now and only year, month and day change, so the hour,
                // minute and second are those of the tap. The same instance goes to every
                // listener, so a change made by one listener is seen by the next.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                if (onPickDateListener != null) {
                    onPickDateListener.onPickDate(calendar);
                }
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(calendar);
                }
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(calendar);
                }
            }
        });
    }

    public void setOnPickDateListener(OnPickDateListener listener) {
        onPickDateListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        onDateSetListener = listener;
    }

    public void setDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Months are zero-based, as in Calendar and the platform picker, so 0 is January. The
        // current time of day is kept, and the clamp below runs on that moment.
        calendar.set(year, month, dayOfMonth);
        setDate(calendar.getTime());
    }

    /**
     * A date outside the picker's min/max bounds is moved to the nearest bound.
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The date is first cut down to getMaxDate and then raised to getMinDate, so a date before
        // the minimum shows the minimum's day and one after the maximum shows the maximum's day.
        calendar.setTimeInMillis(Math.max(getDatePicker().getMinDate(), Math.min(getDatePicker().getMaxDate(), date.getTime())));
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setMinDate(long minDate) {
        getDatePicker().setMinDate(minDate);
    }

    public void setMaxDate2(long maxDate) {
        getDatePicker().setMaxDate(maxDate);
    }
}
