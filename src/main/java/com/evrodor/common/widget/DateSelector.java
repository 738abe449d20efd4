/*
 * Opens a new DatePickerDialog on each call and relays its outcome through the one
 * OnDateSetListener, splitting a picked Calendar into fields and passing a cancel to onCancel.
 */
package com.evrodor.common.widget;

import android.app.Activity;

import androidx.annotation.StringRes;

import java.util.Calendar;
import java.util.Date;

import ics.datepicker.DatePickerDialog;

/**
 * Shows the date picker dialog with a title, an initial date and the allowed range; the picked
 * date is reported as day, 0-based month and year, and closing the dialog without picking reports
 * a cancel.
 */
public class DateSelector {

    public interface OnDateSetListener {
        void onDateSet(int day, int month, int year);

        void onCancel();
    }

    /**
     * A null bound leaves that side of the range open; a null date starts at today (or the
     * nearest bound).
     */
    public static void show(Activity activity, Date date, Date minDate, Date maxDate, @StringRes int titleId,
                            final OnDateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(activity);
        dialog.setTitle(titleId);
        if (minDate != null) {
            dialog.setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dialog.setMaxDate2(maxDate.getTime());
        }
        dialog.setDate(date != null ? date : new Date());
        // Arguments go out day first, with the Calendar's zero-based month left as it is.
        dialog.setOnDateSetListener(calendar -> listener.onDateSet(calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
        dialog.setOnCancelListener(d -> listener.onCancel());
        dialog.show();
    }
}
