/*
 * Sets up appointments started from a URI. parseIntent reads the uri extra and a child id, falling
 * back to the current child, then takes a hospitalId and a URL-encoded JSON vaccine list from the
 * URI's query before starting the base chain with bindChild. When the base class asks for a draft,
 * the URI vaccines are used only for type-1 configs; otherwise the child's next-plan vaccines are
 * used. The URI list is dropped when the user switches hospital, and each error also sends an
 * analytics event carrying the decoded URI.
 */
package com.evrodor.module.appointment.booking;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.appointment.model.AppointmentDetail;
import com.evrodor.module.appointment.model.AppointmentDraft;
import com.evrodor.module.appointment.ui.MakeAppointmentActivity;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.NextPlan;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Uri预约页面Presenter
 */
public class UriAppointmentPresenter extends BaseAppointmentPresenter {

    /**
     * Filled from the vccList parameter; hasVaccineList becomes true only if both the hospitalId
     * and the list parsed without an exception.
     */
    private List<AppointmentOptionalVaccine> vaccineList;
    private String uri;
    private boolean hasVaccineList;

    public UriAppointmentPresenter(MakeAppointmentActivity activity) {
        super(activity);
    }

    @Override
    public void parseIntent(Intent intent) {
        uri = intent.getStringExtra("uri");
        Uri data = Uri.parse(uri);
        long child = intent.getLongExtra("childId", -1);
        // A child id that this account does not own is replaced by the current child's id.
        if (!AccountManager.getInstance().getUser().hasChild(child)) {
            child = AccountManager.getInstance().getUser().getCurrentChildId();
        }
        long hosp = -1;
        // A single try block covers both parameters: if the hospitalId parse throws, hosp stays -1
        // and the vaccine list is never read. Any exception is only logged.
        try {
            hosp = WebNavigator.parseLong(data.getQueryParameter("hospitalId"));
            String s = data.getQueryParameter("vccList");
            vaccineList = GsonUtils.fromJsonType(URLDecoder.decode(s), new TypeToken<List<AppointmentOptionalVaccine>>() {
            }.getType());
            hasVaccineList = true;
        } catch (Exception error) {
            error.printStackTrace();
        }
        // With hosp still -1, bindChild falls back to the child's own hospital.
        bindChild(child, hosp);
    }

    /**
     * For type-1 configs with a non-empty parsed URI list, that list becomes the selected vaccines
     * and detailFlag is set. Otherwise, if the child's next plan has vaccines, the plan's
     * inoculation time becomes dateNote and each plan vaccine is copied in through fill. The
     * remaining fields are copied from the arguments and the config.
     */
    @Override
    protected AppointmentDraft buildAppointmentParams(String noteDate, ArrayList<AppointmentOptionalVaccine>
            optionalVaccines, String hospitalNoteDate, List<AppointmentDate> dates, boolean inventory) {
        long childId = getChildId();
        Hospital hospital = getHospital();
        DBHospitalAppointmentConfig config = getHospitalConfig();
        boolean allowSwitchHospital = isAllowSwitchHospital();
        AppointmentDetail result = new AppointmentDetail();
        result.selectedVaccines = new ArrayList<>();

        NextPlan nextPlan = AccountManager.getInstance().getUser().getChild(childId).getNextPlan();
        if (config.getType() == 1 && hasVaccineList && vaccineList != null && vaccineList.size() > 0) {
            result.detailFlag = true;
            result.selectedVaccines.addAll(vaccineList);
        } else if (nextPlan.hasPlanVaccine()) {
            result.dateNote = nextPlan.getInoculateTime();
            if (result.selectedVaccines.size() == 0) {
                List<DBNextVaccine> planVaccineList = nextPlan.getPlanVaccineList();
                for (int i = 0; i < planVaccineList.size(); i++) {
                    AppointmentOptionalVaccine aov = new AppointmentOptionalVaccine();
                    aov.fill(planVaccineList.get(i));
                    result.selectedVaccines.add(aov);
                }
            }
        }
        result.childId = childId;
        result.birthday = noteDate;
        result.hospital = hospital;
        result.hospitalName = config.getDescr();
        result.appointmentType = config.getType();
        // A null optional list becomes an empty list, so the draft never holds null here.
        result.optionalVaccines = optionalVaccines == null ? new ArrayList<AppointmentOptionalVaccine>()
                : optionalVaccines;
        result.appointmentStatus = config.getVaccinePageConfig();
        result.remark = hospitalNoteDate;
        // The dates are copied into a new list, so later changes to the caller's list do not reach
        // the draft.
        result.availableDates = new ArrayList<>(dates);
        result.confirmed = inventory;
        result.enabled = allowSwitchHospital;
        // The decoded launch URI is stored on the draft as its detail text.
        result.detailText = URLDecoder.decode(uri);
        return result;
    }

    /**
     * The URI's vaccine list belongs to the hospital named in the URI, so it is disabled before
     * another hospital is loaded.
     */
    @Override
    protected void loadHospitalById(long hospitalId) {
        this.hasVaccineList = false;
        super.loadHospitalById(hospitalId);
    }

    /**
     * The base error screen is shown first. Then an event is sent with the hospital code (null if
     * no hospital has loaded yet), the decoded URI and the child id.
     */
    @Override
    protected void handleError(String errCode, String msg) {
        super.handleError(errCode, msg);
        long childId = getChildId();
        Hospital hospital = getHospital();
        EventBuilder eventBuilder = EventBuilder.create("appointment_wufayuyue_tishi_s");
        eventBuilder.withId(hospital != null ? hospital.getCode() : null);
        eventBuilder.withType(URLDecoder.decode(uri));
        eventBuilder.withChildId(childId);
        eventBuilder.send();
    }
}
