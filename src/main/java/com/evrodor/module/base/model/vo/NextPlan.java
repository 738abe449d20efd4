/*
 * Models a child's next inoculation on top of AbsPlan's vccList: the planned vaccines and their
 * date live in this object, while appointment and recommendation answers are read live from the
 * child on each call. The child is transient, so after deserialization it is null; isFinish then
 * gives false, the appointment getters give false, null or an empty list, and recommendations are
 * empty unless this is a NatureNextPlan. NatureNextPlan fills the list through toNextVaccine.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A child's next inoculation: the planned vaccines and their date (vccList, from the stored plan),
 * or the child's effective appointment when there is one; the vaccines that the schedule brings
 * next are its recommendation.
 */
public class NextPlan extends AbsPlan<DBNextVaccine> implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Pattern used both for the plan's date and for the appointment's date when counting days.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    protected transient Child child;
    private String inoculateTime;
    private boolean skip;

    public NextPlan(Child child) {
        this.child = child;
    }

    public String getInoculateTime() {
        return inoculateTime;
    }

    public void setInoculateTime(String inoculateTime) {
        this.inoculateTime = inoculateTime;
    }

    public void setVaccineList(List<DBNextVaccine> vaccines) {
        this.vccList = vaccines;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public ArrayList<DBNextVaccine> getPlanVaccineList() {
        // Returns a fresh copy, so callers may change it without touching the plan; a null list
        // gives an empty one.
        return vccList == null ? new ArrayList<DBNextVaccine>() : new ArrayList<>(vccList);
    }

    public boolean hasPlanVaccine() {
        return vccList != null && !vccList.isEmpty();
    }

    /**
     * Days from today to the plan's date (negative once past, 0 without a date).
     */
    public int getLeftDays() {
        return DateUtils2.getDaysFromToday(inoculateTime, DATE_PATTERN);
    }

    public boolean isOverdue() {
        // A null date is never overdue and skips the day count; otherwise any negative count from
        // getLeftDays means overdue.
        return inoculateTime != null && getLeftDays() < 0;
    }

    /**
     * No vaccine is planned and every vaccine of the child's schedule is done.
     */
    public boolean isFinish() {
        // A planned vaccine means work remains, and a null child cannot be checked, so both give
        // false.
        if (hasPlanVaccine() || child == null) {
            return false;
        }
        List<DBVaccine> vaccines = child.getVaccineList();
        // A missing or empty schedule is not counted as finished.
        if (vaccines == null || vaccines.isEmpty()) {
            return false;
        }
        // Example: three vaccines all vaccinated give true; if any one is not, the loop returns
        // false at that one.
        for (DBVaccine vaccine : vaccines) {
            if (!vaccine.isVaccinated()) {
                return false;
            }
        }
        return true;
    }

    private Appointment getAppointment() {
        return child == null ? null : child.getAppointment();
    }

    public boolean isAppointmentPlan() {
        Appointment appointment = getAppointment();
        // Only an effective appointment makes this an appointment plan;
        // getAppointmentInoculateTime and getAppointmentVaccineList read the appointment whether
        // or not it is effective.
        return appointment != null && appointment.isEffective();
    }

    public String getAppointmentInoculateTime() {
        Appointment appointment = getAppointment();
        return appointment == null ? null : appointment.getDate();
    }

    public int getAppointmentLeftDays() {
        return DateUtils2.getDaysFromToday(getAppointmentInoculateTime(), DATE_PATTERN);
    }

    /**
     * The appointment's vaccines in the plan's vaccine form.
     */
    public List<DBNextVaccine> getAppointmentVaccineList() {
        // Builds new DBNextVaccine objects on every call, copying code, name, class, fee type and
        // label; the child's id is set only when known.
        List<DBNextVaccine> list = new ArrayList<>();
        Appointment appointment = getAppointment();
        if (appointment != null && appointment.getVaccList() != null) {
            for (DBAppointmentVaccine av : appointment.getVaccList()) {
                DBNextVaccine v = new DBNextVaccine();
                v.setVccId(av.getVaccCode());
                v.setVccName(av.getVaccName());
                v.setClsType(av.getClsType());
                v.setFeeType(av.getFeeType());
                v.setVccLabel(av.getVccLabel());
                if (child != null && child.getId() != null) {
                    v.setChildId(child.getId());
                }
                list.add(v);
            }
        }
        return list;
    }

    public boolean hasAppointmentVaccine() {
        // Rebuilds the whole list just to test whether it is empty.
        return !getAppointmentVaccineList().isEmpty();
    }

    /**
     * The vaccines that the child's schedule brings next, in the plan's vaccine form.
     */
    public List<DBNextVaccine> getRecommendVaccineList() {
        // The recommendation comes from the child's NatureNextPlan when that is another object.
        NextPlan nature = child == null ? null : child.getNatureNextPlan();
        if (nature == null || nature == this) {
            // When this plan is the nature plan itself, or the child has none and this is a
            // NatureNextPlan, its own vaccines are the recommendation; any other plan then
            // recommends nothing.
            return this instanceof NatureNextPlan ? getPlanVaccineList() : new ArrayList<DBNextVaccine>();
        }
        return nature.getPlanVaccineList();
    }

    public boolean hasRecommendVaccine() {
        List<DBNextVaccine> list = getRecommendVaccineList();
        return list != null && !list.isEmpty();
    }

    /**
     * Shared with NatureNextPlan; copies the identifying, class, fee, source, icon and dose fields
     * but not the inoculation time, which the plan keeps once for all its vaccines.
     */
    static DBNextVaccine toNextVaccine(DBVaccine vaccine) {
        DBNextVaccine v = new DBNextVaccine();
        v.setVccId(vaccine.getVccId());
        v.setChildId(vaccine.getChildId());
        v.setVccName(vaccine.getVccName());
        v.setClsType(vaccine.getClsType());
        v.setFeeType(vaccine.getFeeType());
        v.setSrcType(vaccine.getSrcType());
        v.setVccIcon(vaccine.getVccIcon());
        v.setIdx(vaccine.getIdx());
        v.setIdxNum(vaccine.getIdxNum());
        return v;
    }
}
