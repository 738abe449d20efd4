/*
 * Supplies the date picker's per-day labels, colours and enabled state for booking, from a map of
 * AppointmentDate keyed by yyyy-MM-dd strings. Every per-day status query goes through
 * getDateStatus. It formats the picker's year, month and day into a key and classifies that day's
 * entry as has-number, full or unavailable. getTopText uses getDayLabelType instead, to mark today
 * and the expected vaccination day, both captured once in the constructor from java.util.Date.
 */
package com.evrodor.module.appointment.widget;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.DatePicker;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.yeemiao.R;

import java.util.Date;
import java.util.TreeMap;

public class AppointmentDateAdapter extends DatePicker.Adapter {
    /**
     * Keys must be formatted yyyy-MM-dd to match the lookup in getDateStatus; a day with no entry
     * counts as unavailable.
     */
    private TreeMap<String, AppointmentDate> dateMap;
    //预计接种日
    private int vaccineYear;
    private int vaccineMonth;
    private int vaccineDay;
    //日期标签：1=今天，2=预计接种日
    private final int todayIndex = 1;
    private final int vaccineDayIndex = 2;
    //预约日期状态：4=有号，5=约满，6=其他（不可预约）
    private final int hasNumberStatus = 4;
    private final int fullStatus = 5;
    private final int unavailableStatus = 6;

    private int todayYear;
    private int todayMonth;
    private int todayDay;

    public AppointmentDateAdapter(String vaccineDate, TreeMap<String, AppointmentDate> dateMap) {
        this.dateMap = dateMap;
        // A null vaccineDate leaves the three fields at 0, so only a query for year 1900, month 0
        // and day 0 would get the vaccine-day label.
        if (vaccineDate != null) {
            Date parsedDate = DateUtils2.parseDate(vaccineDate, "yyyy-MM-dd");
            // Date.getYear counts years since 1900 and getMonth is 0-based; getDayLabelType adds
            // 1900 back but compares the month as is.
            this.vaccineYear = parsedDate.getYear();
            this.vaccineMonth = parsedDate.getMonth();
            this.vaccineDay = parsedDate.getDate();
        }

        // Today is fixed when the adapter is built and is not re-read on each query.
        Date todayDate = new Date();
        this.todayYear = todayDate.getYear();
        this.todayMonth = todayDate.getMonth();
        this.todayDay = todayDate.getDate();
    }

    @Override
    public boolean isBottomTextVisible(int year, int month, int day, int position) {
        return true;
    }

    @Override
    public boolean isDisabled(int year, int month, int day, int position) {
        int status = getDateStatus(year, month, day);
        // Only days that have numbers can be selected; full days and unavailable days are both
        // disabled.
        return status != hasNumberStatus;
    }

    //底边文字
    @Override
    public String getBottomText(int year, int month, int day, int position) {
        int status = getDateStatus(year, month, day);
        if (status == fullStatus) {
            return "约满";
        } else if (status == hasNumberStatus) {
            return "有号";
        }
        return "不可约";
    }

    @Override
    public String getTopText(int year, int month, int day, int position) {
        int index = getDayLabelType(year, month, day);
        // Today is checked first, so when the expected vaccination day is today the label reads
        // 今天.
        if (index == todayIndex) {
            return "今天";
        } else if (index == vaccineDayIndex) {
            return "预计接种日";
        }
        return null;
    }

    @Override
    public int getTextSize(int year, int month, int day, int position) {
        return YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.iq);
    }

    @Override
    public float getTextOffsetY(float longItemHeight) {
        // The negative value moves the text up by a ninth of the item height, e.g. -10 for a 90 px
        // item.
        return -longItemHeight / 9f;
    }

    // 文字颜色
    @Override
    public int getTextColor(int year, int month, int day, int position, boolean isSelect) {
        int status = getDateStatus(year, month, day);
        if (status == hasNumberStatus) {
            return YeemiaoApp.getInstance().getResources().getColor(R.color.e0);
        } else if (status == fullStatus) {
            return YeemiaoApp.getInstance().getResources().getColor(R.color.e3);
        }
        return YeemiaoApp.getInstance().getResources().getColor(R.color.e5);
    }

    private int getDayLabelType(int year, int month, int day) {
        if ((todayYear + 1900 == year) && (todayMonth == month) && (todayDay == day)) {
            return todayIndex;
        } else if ((vaccineYear + 1900 == year) && (vaccineMonth == month) && (vaccineDay == day)) {
            return vaccineDayIndex;
        }
        return -1;
    }


    private int getDateStatus(int year, int month, int day) {
        Date date = DateUtils2.buildDate(year, month, day);
        String formatDate = DateUtils2.formatDate(date, "yyyy-MM-dd");
        AppointmentDate appDate = this.dateMap.get(formatDate);
        // Full takes priority: a day flagged as booked returns 5 even if its available hours
        // contain "1".
        if (appDate != null && appDate.appointmentFlag) {
            return fullStatus;
        }
        // Otherwise a day has numbers only when availableHours is present and contains "1"; a
        // missing entry or null hours falls through to 6.
        if (appDate != null && appDate.availableHours != null && appDate.availableHours.contains("1")) {
            return hasNumberStatus;
        }
        return unavailableStatus;
    }
}
