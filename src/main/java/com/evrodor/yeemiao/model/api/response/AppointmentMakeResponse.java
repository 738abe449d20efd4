package com.evrodor.yeemiao.model.api.response;

/**
 * Outcome of making an appointment.
 */
public class AppointmentMakeResponse extends JsonResponse<AppointmentMakeResponse.AppointmentResult> {

    public static class AppointmentResult {

        // 用户id
        public long userId;

        // 接种者id
        public long childId;

        // 预约日期
        public String date;

        // 预约时间
        public int hh;

        // 预约的id
        public long appointmentId;

        // 二维码
        public String qrstr;

        // 默认1 二维码。2条形码
        public int codeType;

        // 默认2
        // 1待接种 2已取消 3已接种
        public int status;

    }

}
