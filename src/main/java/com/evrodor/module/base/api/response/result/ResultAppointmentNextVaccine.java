/*
 * Next vaccines to offer, with an integer isShow flag.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;

import java.util.List;

public class ResultAppointmentNextVaccine {
    public int isShow;
    public List<AppointmentOptionalVaccine> vaccs;
}
