/*
 * Two vaccine lists side by side: planned optional vaccines and vaccines grouped by class.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.ClassVaccine;

import java.util.List;

public class ResultAppointmentVaccineList {
    public List<AppointmentOptionalVaccine> planVccList;
    public List<ClassVaccine> vaccineList;
}
