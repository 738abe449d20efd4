package com.evrodor.module.base.model.vo;

/**
 * A dose of a region's (or hospital's) immunization schedule (ResultRuleVaccine.inocPlanList,
 * FeedbackApi.fetchHospitalPlan): the vaccine, its dose number, its class (clsType 1: free
 * programme vaccine), the age it is due at (minMonth months and minDay days; ageGroup is its
 * label) and its fee type. isChecked is the record dialog's selection, not sent by the server.
 */
public class RuleVaccine {

    public String vccId;
    public String vccName;
    public int vccIdx;
    public int clsType;
    public String clsId;
    public int minMonth;
    public int minDay;
    public int feeType;
    public String ageGroup;
    public boolean isChecked;
}
