/*
 * Opens the date picker for a vaccine that is already scheduled. It keeps every date bound and
 * result of UnvaccinatedAction, so a rescheduled dose also stays marked as not complete.
 */
package com.evrodor.module.vaccine.view;

import android.view.View;

import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.ui.BaseActivity;

public class RescheduleVaccineAction extends UnvaccinatedAction {

    public RescheduleVaccineAction(BaseActivity activity, DBVaccine vaccine, OnChangedListener listener) {
        super(activity, vaccine, listener);
    }

    @Override
    public void onClick(View v) {
        showDatePicker();
    }

}
