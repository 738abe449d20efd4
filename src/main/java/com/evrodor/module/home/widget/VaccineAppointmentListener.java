/*
 * Callbacks that pass a VaccineNextPlanAppointmentView and its Appointment, one for a
 * checked-state toggle and one for a click.
 */
package com.evrodor.module.home.widget;

import com.evrodor.module.base.model.vo.Appointment;

public interface VaccineAppointmentListener {

    void onAppointmentToggle(VaccineNextPlanAppointmentView appointmentView, Appointment appointment, boolean isChecked);

    void onAppointmentClick(VaccineNextPlanAppointmentView appointmentView, Appointment appointment);

}
