/*
 * Describes a hospital's bookable slots as a list of hourly AppointmentTime entries, each with
 * capacity and current bookings. Helpers on each entry report availability, the remaining count, a
 * selection flag and a display range, all derived from cap, curr and hh.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.Constants;

import java.util.List;

/**
 * 医院号源情况
 * 
 */

@SuppressWarnings("serial")
public class AppointmentTimeResponse extends JsonResponse<AppointmentTimeResponse.AppointmentTimeList> {

    public static class AppointmentTimeList {

        /**
         * 当前时间点
         */
        public String date;

        /**
         * 时间点列表
         */
        public List<AppointmentTime> details;

        

    }

    public static class AppointmentTime {

        /**
         * 最大号源
         */
        public int cap;
        /**
         * 当前预约数
         */
        public int curr;
        /**
         * 时间段（24小时计）
         */
        public int hh;

        public boolean hasNum() {
            return cap - curr > 0;
        }

        /**
         * Clamps at zero, so cap 10 with curr 12 gives 0 rather than -2.
         */
        public int remainder() {
            return cap - curr > 0 ? cap - curr : 0;
        }

        
        public boolean isSelected = false;

        /**
         * Returns true for every hh below 24.
         */
        public boolean isAm() {
            if (hh < 24 ) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Looks up the display label in Constants.timeRange, keyed by hh.
         */
        public String getRangeTime() {
            return Constants.timeRange.get(hh);
        }
    }
}
