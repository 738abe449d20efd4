/*
 * Appointment date list response. Besides the base success rule, it also counts the "not open for
 * appointment" code as success.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.api.response.result.ResultAppointmentDate;

public class GetAppointmentDateListResponse extends ApiResponse<ResultAppointmentDate> {
    public String detail;//结果描述

    @Override
    public boolean isSuccessful() {
        // The not-open code counts as success too, so callers check isNotOpenAppointment before
        // relying on the dates.
        return super.isSuccessful() || isNotOpenAppointment();
    }

    /**
     * 是否未开放预约接口
     *
     * @return Yes / No
     */
    public boolean isNotOpenAppointment() {
        return "00400070002".equals(code);
    }
}
