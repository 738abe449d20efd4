/*
 * Response listing bookable dates, each with an hours description and a page link.
 */
package com.evrodor.yeemiao.model.api.response;

import java.io.Serializable;
import java.util.List;

public class AppointmentDateResponse extends JsonResponse<List<AppointmentDateResponse.AppointmentDate>> {

    /**
     * Serializable, so entries can go through Java serialization.
     */
    public static class AppointmentDate implements Serializable{

        // 可预约日(yyyyMMdd)
        public String date;

        // 预约时间描述
        public String availableHours;

        // 预约页面跳转链接，端内打开
        public String refstr;
    }
}
