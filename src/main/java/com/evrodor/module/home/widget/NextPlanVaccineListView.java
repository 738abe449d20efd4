/*
 * A VaccineInventoryList of next-plan vaccines: each item's vaccine id serves as its id, and its
 * name, label and fee type fill a VaccineItemView.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evrodor.module.base.model.db.DBNextVaccine;

/**
 * 计划疫苗列表
 */
public class NextPlanVaccineListView extends VaccineInventoryList<DBNextVaccine> {

    public NextPlanVaccineListView(Context context) {
        super(context);
    }

    public NextPlanVaccineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanVaccineListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindVaccineView(VaccineItemView vaccineView, DBNextVaccine data, int position) {
        // A null item leaves the item view as it was.
        if (data != null) {
            vaccineView.setVaccineName(data.getVccName());
            vaccineView.setVaccineDesc(data.getVccLabel());
            vaccineView.setVaccineState(data.getFeeType());
        }
    }

    @Override
    protected String getVaccineId(int position) {
        DBNextVaccine vaccine = getItem(position);
        // A null item yields a null id instead of throwing.
        return vaccine == null ? null : vaccine.getVccId();
    }
}
