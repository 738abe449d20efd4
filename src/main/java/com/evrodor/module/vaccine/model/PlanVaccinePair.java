/*
 * Couples a vaccine with the whole plan it came from, so a row can read plan-wide values next to
 * the vaccine's own; both fields are public and are not checked for null.
 */
package com.evrodor.module.vaccine.model;

import com.evrodor.module.base.model.vo.InoculatePlan;

/**
 * One vaccine of a next-inoculation plan with the plan it belongs to (VaccinePlanHolder reads
 * the plan's source and the vaccine's fields).
 */
public class PlanVaccinePair {

    public InoculatePlan plan;
    public InoculatePlan.VaccineInfo vaccineInfo;

    public PlanVaccinePair(InoculatePlan plan, InoculatePlan.VaccineInfo vaccineInfo) {
        this.plan = plan;
        this.vaccineInfo = vaccineInfo;
    }
}
