package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.Appointment;

/**
 * 首页显示预约
 */
public class AppointmentRecentResponse extends JsonResponse<Appointment> {


}
