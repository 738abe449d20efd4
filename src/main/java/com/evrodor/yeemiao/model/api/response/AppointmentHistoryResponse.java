/*
 * Response whose payload is a list of Appointment records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Appointment;

import java.util.List;

public class AppointmentHistoryResponse extends JsonResponse<List<Appointment>> {

}
