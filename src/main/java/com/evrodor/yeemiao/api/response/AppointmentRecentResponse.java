package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.Appointment;

/**
 * The single most recent appointment.
 */
public class AppointmentRecentResponse extends JsonResponse<Appointment> {

}
