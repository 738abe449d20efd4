package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Appointment;

/**
 * 首页显示预约
 */
public class AppointmentRecentResponse extends JsonResponse<Appointment> {


}
