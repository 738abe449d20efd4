/*
 * Time slots for one date, plus whether the list can be refreshed.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.AppointmentTime;

import java.util.List;

public class ResultAppointmentTimeList {
    public String date;
    public boolean refreshable;
    public List<AppointmentTime> details;
}
