/*
 * Available appointment days with hour details, a date text and a refreshable flag.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.AppointmentDate;

import java.util.List;

public class ResultAppointmentDate {
    public List<AppointmentDate> hospitalAvailableDayHours;
    public String appointmentDateStr;
    public boolean refreshable;
}
