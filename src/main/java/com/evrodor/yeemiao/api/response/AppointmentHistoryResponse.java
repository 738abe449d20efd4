/*
 * Wraps a list of past Appointment records as the response payload.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Appointment;

import java.util.List;

@SuppressWarnings("serial")
public class AppointmentHistoryResponse extends
		JsonResponse<List<Appointment>> {
}
