/*
 * Optional vaccine list with its state, plus a description text.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;

import java.util.List;

public class ResultAppointmentVaccineListState {
    public List<AppointmentOptionalVaccine> vacciceInfoList;
    public String vccDesc;
}
