/*
 * Wraps a single Appointment as the response payload.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Appointment;

public class AppointmentRecentResponse extends JsonResponse<Appointment> {

}
