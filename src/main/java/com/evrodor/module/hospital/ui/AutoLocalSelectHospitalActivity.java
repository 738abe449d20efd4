/*
 * An abstract hospital picker that, once the child from the intent is found, asks
 * AreaHospitalManager for the hospitals of the local area and feeds the result into the adapter
 * and list inherited from the search screen. Clicks on hospital rows are routed by id: choosing
 * the adapter's current hospital goes to onCurrentHospitalChosen, and any other choice goes to the
 * subclass's onHospitalChosen. The appointment button marks the tapped hospital and opens the
 * appointment screen for that child. childId is set in onCreate and is then used by the
 * appointment listener and by getChildHospital.
 */
package com.evrodor.module.hospital.ui;

import android.os.Bundle;
import android.view.View;

import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.model.manager.data.AppDataManager;
import com.evrodor.module.base.model.manager.area.AreaHospitalManager;
import com.evrodor.module.base.model.manager.area.AreaHospitalManager.AreaHospitalResult;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.R;

/**
 * 能够根据用户的地址定位来自动的获得当前城区的医院列表
 */
public abstract class AutoLocalSelectHospitalActivity extends SimpleSearchHospitalActivity implements AreaHospitalManager.AreaHospitalListener {
    protected View.OnClickListener appointmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows carry their Hospital in the R.id.data tag; a row without one does nothing.
            Hospital hospital = (Hospital) v.getTag(R.id.data);
            if (hospital != null) {
                // The flag is set on the tagged object itself before the appointment screen opens.
                hospital.setIsAppointment(1);
                AppointmentRouter.openMakeAppointmentForHospital(AutoLocalSelectHospitalActivity.this, childId, hospital.getId(), false);
            }
        }
    };
    protected View.OnClickListener hospitalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Hospital hospital = (Hospital) v.getTag(R.id.data);
            // Only a non-null id equal to the current hospital's id counts as re-choosing it; no
            // current hospital sends every pick to onHospitalChosen.
            if (hospital != null && hospital.getId() != null && hospitalAdapter.getCurrentHospital() != null && hospital.getId().equals(((Hospital) hospitalAdapter.getCurrentHospital()).getId())) {
                // the picked hospital is the current one
                onCurrentHospitalChosen(hospital);
            } else {
                // any other hospital
                onHospitalChosen(hospital);
            }
        }
    };

    /**
     * 宝宝的ID
     */
    protected long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is absent, and the lookup below decides whether the
        // screen stays.
        childId = getIntent().getLongExtra("childId", -1);
        // Closing here without a child keeps getChildHospital, which dereferences getChild without
        // a check, from being reached, and no area request is made.
        if (AppDataManager.getInstance().getUser().getChild(childId) == null) {
            finish();
        } else {
            AreaHospitalManager.getInstance().requestAreaHospitals(this);
        }
    }

    @Override
    protected Hospital getChildHospital() {
        return AppDataManager.getInstance().getUser().getChild(childId).getHospital();
    }

    @Override
    public void onNoLocalAreaFound() {

    }

    @Override
    public void onAreaHospitalsLoaded(DBArea area, AreaHospitalResult result) {
        // Until areaHospitalList exists the result is dropped, and the adapter is left untouched
        // as well.
        if (areaHospitalList != null) {
            hospitalAdapter.setAreaHospitals(result);
            areaHospitalList.bindAreaHospitals(result);
            areaHospitalList.refresh();
        }
    }

    protected abstract void onHospitalChosen(Hospital hospital);

}
