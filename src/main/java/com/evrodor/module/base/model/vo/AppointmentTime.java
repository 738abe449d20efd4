/*
 * Holds one slot of a day's booking list and formats its time range.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.Locale;

/**
 * One bookable time slot of a day. hh is the slot's half-hour index in the day (0 = 00:00-00:30),
 * so slots up to 23 are in the morning; num is the places still free.
 */
public class AppointmentTime implements Serializable {

    private static final long serialVersionUID = 1L;
    public int hh;
    public String startTime;
    public String endTime;
    public int num;
    public boolean isSelected;

    public boolean isAm() {
        // For example, hh 23 is 11:30-12:00, the last morning slot, and hh 24 starts at noon.
        return hh <= 23;
    }

    public boolean hasNum() {
        return num > 0;
    }

    public int remainder() {
        // A negative num is shown as 0 places left.
        return Math.max(num, 0);
    }

    /**
     * "startTime-endTime", or the slot's half hour when the times are not given.
     */
    public String getRangeTime() {
        if (startTime != null && endTime != null) {
            return startTime + "-" + endTime;
        }
        return getHHRangTime(hh);
    }

    /**
     * The half hour that slot index hh stands for, as "HH:mm-HH:mm".
     */
    public static String getHHRangTime(int hh) {
        // Worked example: hh 3 gives start 90 and end 120 minutes, so "01:30-02:00"; hh 47 gives
        // "23:30-24:00".
        int start = hh * 30;
        int end = start + 30;
        return String.format(Locale.CHINESE, "%02d:%02d-%02d:%02d", start / 60, start % 60, end / 60, end % 60);
    }
}
