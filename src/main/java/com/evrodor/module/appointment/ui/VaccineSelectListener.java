/*
 * Callbacks a vaccine picker uses to report one chosen vaccine, a changed hospital code, or
 * several chosen vaccines.
 */
package com.evrodor.module.appointment.ui;

import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;

import java.util.Collection;

public interface VaccineSelectListener {
    void onVaccineSelected(AppointmentOptionalVaccine vaccine);

    void onVaccineCodeChanged(String hospitalCode);

    void onVaccinesSelected(Collection<AppointmentOptionalVaccine> value);
}
