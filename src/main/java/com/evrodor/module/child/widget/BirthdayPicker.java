/*
 * Wraps a date picker for a child's birthday. On each pick, it formats the day both as a
 * yyyy-MM-dd string and as lunar-calendar text, and passes both to the listener. Dates later than
 * the moment the picker is built cannot be chosen. setBirthday preloads the wheels from a
 * yyyy-MM-dd string and falls back to today when the string is empty.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.text.TextUtils;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.child.util.ChildInfoFormatter;

import java.util.Calendar;
import java.util.Date;

import ics.datepicker.DatePickerDialog;

/**
 * 生日picker
 */
public class BirthdayPicker extends DatePickerDialog {

    public interface OnBirthdayChooseListener {
        void onBirthdayChoose(String birthday, String nongliBirth);
    }

    private OnBirthdayChooseListener listener2;

    public void setOnBirthdayChooseListener(OnBirthdayChooseListener listener) {
        this.listener2 = listener;
    }

    public BirthdayPicker(Context context) {
        super(context);
        init();
    }

    public BirthdayPicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        init();
    }

    public BirthdayPicker(Context context, int themeResId, OnDateSetListener listener, int year, int monthOfYear,
                          int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
        init();
    }

    private void init() {
        Calendar calendar = Calendar.getInstance();
        // The upper bound is taken once, when the picker is built. A picker kept open past
        // midnight still stops at the build time.
        getDatePicker().setMaxDate(calendar.getTimeInMillis());
        setOnPickDateListener(this::onDateSelected);
    }

    private void onDateSelected(Calendar calendar) {
        String birthday = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
        // Both strings come from the same Calendar, so the lunar text always describes the same
        // day as the yyyy-MM-dd string.
        String nongliBirth = ChildInfoFormatter.formatLunarBirthday(calendar);
        if (listener2 != null) {
            listener2.onBirthdayChoose(birthday, nongliBirth);
        }
    }

    public void setBirthday(String birthday) {
        Calendar calendar = Calendar.getInstance();
        // Null or empty input shows today instead of being parsed.
        if (TextUtils.isEmpty(birthday)) {
            calendar.setTime(new Date());
        } else {
            // The string is read with the same yyyy-MM-dd pattern that onDateSelected writes, so a
            // value reported earlier can be fed straight back in.
            calendar.setTime(DateUtils2.parseDate(birthday, "yyyy-MM-dd"));
        }
        setDate(calendar.getTime());
    }
}
