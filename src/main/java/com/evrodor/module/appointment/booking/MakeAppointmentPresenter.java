/*
 * Builds the parameters for a new appointment. parseIntent reads the child and hospital ids from
 * the launching intent and passes them to bindChild. buildAppointmentParams merges the bound
 * child, hospital, hospital config and switch flag from the base presenter with the child's next
 * plan and the caller's inputs into an AppointmentDraft. handleError keeps the base handling and
 * also sends an analytics event tagged with the hospital code and child id.
 */
package com.evrodor.module.appointment.booking;

import android.content.Intent;

import com.evrodor.module.appointment.model.AppointmentDraft;
import com.evrodor.module.appointment.ui.MakeAppointmentActivity;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.NextPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建预约
 */
public class MakeAppointmentPresenter extends BaseAppointmentPresenter {

    public MakeAppointmentPresenter(MakeAppointmentActivity activity) {
        super(activity);
    }

    @Override
    public void parseIntent(Intent intent) {
        // A missing extra yields -1 for either id, and that value goes to bindChild unchanged.
        long childId = intent.getLongExtra("childId", -1);
        long hospitalId = intent.getLongExtra("hospitalId", -1);
        bindChild(childId, hospitalId);
    }

    @Override
    protected AppointmentDraft buildAppointmentParams(String birthday, ArrayList<AppointmentOptionalVaccine> selectedVaccines, String remark, List<AppointmentDate> selectedDates, boolean enable) {
        long childId = getChildId();
        Hospital hospital = getHospital();
        DBHospitalAppointmentConfig hospitalAppointmentConfig = getHospitalConfig();
        boolean enableChooseHospital = isAllowSwitchHospital();

        AppointmentDraft draft = new AppointmentDraft();
        draft.selectedVaccines = new ArrayList<>();
        // The child is looked up in the current account's user with no null checks, so the child
        // id must belong to that user and the child must have a next plan.
        NextPlan nextPlan = AccountManager.getInstance().getUser().getChild(childId).getNextPlan();
        // Without plan vaccines, selectedVaccines stays an empty list and dateNote is left unset.
        if (nextPlan.hasPlanVaccine()) {
            draft.dateNote = nextPlan.getInoculateTime();
            List<DBNextVaccine> planVaccineList = nextPlan.getPlanVaccineList();
            for (int i = 0; i < planVaccineList.size(); i++) {
                AppointmentOptionalVaccine optionalVaccine = new AppointmentOptionalVaccine();
                optionalVaccine.fill(planVaccineList.get(i));
                draft.selectedVaccines.add(optionalVaccine);
            }
        }

        draft.childId = childId;
        draft.birthday = birthday;
        draft.hospital = hospital;
        draft.hospitalName = hospitalAppointmentConfig.getDescr();
        draft.appointmentType = hospitalAppointmentConfig.getType();
        draft.appointmentStatus = hospitalAppointmentConfig.getVaccinePageConfig();
        // The caller's selection goes into optionalVaccines, and a null selection becomes an empty
        // list, so that field is never null.
        draft.optionalVaccines = selectedVaccines == null ? new ArrayList<>() : selectedVaccines;
        draft.remark = remark;
        draft.confirmed = enable;
        // The dates are copied into a new list, so later changes to the caller's list do not reach
        // the draft; selectedDates must not be null or the copy throws.
        draft.availableDates = new ArrayList<>(selectedDates);
        draft.enabled = enableChooseHospital;
        return draft;
    }

    @Override
    protected void handleError(String key, String errorMessage) {
        // The base handling runs first, and the analytics event below is extra.
        super.handleError(key, errorMessage);

        long childId = getChildId();
        Hospital hospital = getHospital();

        EventBuilder builder = EventBuilder.create("appointment_wufayuyue_tishi_s");
        // Both branches are cast to Object so the conditional has one type; with no hospital
        // bound, the event id is null.
        builder.withId(hospital != null ? (Object) hospital.getCode() : (Object) null);
        builder.withChildId(Long.valueOf(childId));
        builder.send();
    }
}
