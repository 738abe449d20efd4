/*
 * Adds display helpers to the stored service-time record. These are the header and footer words
 * for the date type, the day text and the hours string. `update` copies all eight fields from
 * another record.
 */
package com.evrodor.yeemiao.vo;

import android.text.TextUtils;

import com.evrodor.yeemiao.db.greendao.DBServiceTime;

import java.io.Serializable;

public class ServiceTime extends DBServiceTime implements Serializable {

    public static final int TYPE_DAY_OF_WEEK = 1;
    public static final int TYPE_DAT_OF_MONTH = 2;
    public static final int TYPE_MONTH_PERIOD = 3;

    /**
     * A week value of 1 maps to "一" and 7 maps to "日".
     */
    private static final String[] weeks = {"一", "二", "三", "四", "五", "六", "日"};

    public static String getChineseDateHeader(int dateType) {
        // Type 1 gives 每周, type 2 gives 每月, and any other type gives 每月逢.
        return dateType == TYPE_DAY_OF_WEEK ? "每周" : (dateType == TYPE_DAT_OF_MONTH ? "每月" : "每月逢");
    }

    public static String getChineseDateFooter(int dateType) {
        // Only the day-of-week type has no trailing 日.
        return dateType == TYPE_DAY_OF_WEEK ? "" : "日";
    }

    public String getChineseWeekIndex() {
        if (dateType == TYPE_DAY_OF_WEEK) {
            // Week 8 or more gives an empty string, while 0 or less throws
            // ArrayIndexOutOfBoundsException.
            return week > 7 ? "" : weeks[week - 1];
        } else {
            // Other types print the number as-is, for example 15.
            return String.valueOf(week);
        }
    }

    public String getServiceTime() {
        StringBuilder buffer = new StringBuilder();
        // With all four times present, the result is "上午08:00-12:00,下午14:00-17:00". Otherwise the
        // first complete pair wins, checking AM first and then PM. If neither pair is complete, it
        // falls back to startAM–endPM, and returns null when nothing fits.
        if (TextUtils.isEmpty(startAM) || TextUtils.isEmpty(endAM) || TextUtils.isEmpty(startPM) || TextUtils.isEmpty(endPM)) {
            if (!TextUtils.isEmpty(startAM) && !TextUtils.isEmpty(endAM)) {
                buffer.append(startAM).append("-").append(endAM);
                return buffer.toString();
            } else if (!TextUtils.isEmpty(startPM) && !TextUtils.isEmpty(endPM)) {
                buffer.append(startPM).append("-").append(endPM);
                return buffer.toString();
            } else if (!TextUtils.isEmpty(startAM) && !TextUtils.isEmpty(endPM)) {
                // For example, startAM 08:00 and endPM 17:00, with endAM and startPM empty, give
                // "08:00-17:00".
                buffer.append(startAM).append("-").append(endPM);
                return buffer.toString();
            }
        } else {
            buffer.append("上午").append(startAM).append("-").append(endAM);
            buffer.append(",");
            buffer.append("下午").append(startPM).append("-").append(endPM);
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns this so the call can be chained; a null argument throws NullPointerException.
     */
    public ServiceTime update(DBServiceTime dbServiceTime) {
        this.id = dbServiceTime.getId();
        this.hospitalId = dbServiceTime.getHospitalId();
        this.endAM = dbServiceTime.getEndAM();
        this.startAM = dbServiceTime.getStartAM();
        this.endPM = dbServiceTime.getEndPM();
        this.startPM = dbServiceTime.getStartPM();
        this.dateType = dbServiceTime.getDateType();
        this.week = dbServiceTime.getWeek();
        return this;
    }
}
