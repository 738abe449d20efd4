/*
 * A VaccineInventoryList of appointment vaccines: each item's vaccine code serves as its id, and
 * its name, label and fee type fill a VaccineItemView.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evrodor.module.base.model.db.DBAppointmentVaccine;

/**
 * 预约日程计划疫苗列表
 */
public class AppointmentVaccineListView extends VaccineInventoryList<DBAppointmentVaccine> {

    public AppointmentVaccineListView(Context context) {
        super(context);
    }

    public AppointmentVaccineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentVaccineListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getVaccineId(int position) {
        DBAppointmentVaccine vaccine = getItem(position);
        // A null item yields a null id instead of throwing.
        return vaccine == null ? null : vaccine.getVaccCode();
    }

    @Override
    protected void bindVaccineView(VaccineItemView vaccineView, DBAppointmentVaccine data, int position) {
        // A null item leaves the item view as it was.
        if (data != null) {
            vaccineView.setVaccineName(data.getVaccName());
            vaccineView.setVaccineDesc(data.getVccLabel());
            vaccineView.setVaccineState(data.getFeeType());
        }
    }
}
