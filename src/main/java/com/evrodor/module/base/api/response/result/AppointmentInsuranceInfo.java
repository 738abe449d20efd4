/*
 * Appointment insurance data: product details plus an order whose numeric status drives both label
 * and visibility.
 */
package com.evrodor.module.base.api.response.result;

public class AppointmentInsuranceInfo {
    public InsuranceInfo insuranceInfo;
    public InsuranceOrderInfo orderInfo;

    public static class InsuranceInfo {
        public String title;
        public String price;
        public String summary;
        public String description;
        public String tips;
        public String content;
        public String link;
    }

    public static class InsuranceOrderInfo {
        /**
         * 1待生效、2保障中、3已失效，0不展示状态
         */
        public int status;
        public String period;
        public String title;
        public String link;

        /**
         * Maps 1, 2 and 3 to their labels; any other value, including 0, gives an empty string.
         */
        public String getStatusText() {
            if (status == 1) {
                return "待生效";
            } else if (status == 2) {
                return "保障中";
            } else if (status == 3) {
                return "已失效";
            } else {
                return "";
            }

        }

        /**
         * 是否展示状态
         */
        public boolean isShowStatus() {
            // Any nonzero status is shown, so an unlisted value such as 4 shows with an empty
            // label.
            return status != 0;
        }
    }
}
