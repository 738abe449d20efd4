/*
 * Response carrying one date and its hourly AppointmentTime slots, where each slot derives its
 * availability from odd.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.Constants;

import java.util.List;

public class AppointmentTimeResponse extends JsonResponse<AppointmentTimeResponse.AppointmentTimeList> {

    public static class AppointmentTimeList {

        public String date;

        public List<AppointmentTime> details;

    }

    public static class AppointmentTime {

        // 8-24
        public int hh;

        // 限制号
        public int cap;

        // 已预约的号
        public int curr;

        public int odd;

        // 是否选中状态
        public boolean isSelected = false;

        /**
         * True only when odd is positive, so zero or a negative odd means no slot is left.
         */
        public boolean hasNum() {
            return odd > 0;
        }

        /**
         * Clamps odd at zero, so odd 5 gives 5 and odd -2 gives 0.
         */
        public int remainder () {
            return odd > 0 ? odd : 0;
        }

        /**
         * True for every hh below 24, so within the 8–24 range only 24 returns false.
         */
        public boolean isAm() {
            return hh < 24;
        }

        /**
         * Looks up the entry stored under hh in Constants.timeRange.
         */
        public String getRangeTime () {
            return Constants.timeRange.get(hh);
        }


    }
}
