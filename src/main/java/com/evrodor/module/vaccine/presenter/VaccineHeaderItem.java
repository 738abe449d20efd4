package com.evrodor.module.vaccine.presenter;

import com.evrodor.module.base.model.vo.RuleVaccine;

import java.util.List;

/**
 * A row of the sectioned vaccine lists (SectionedVaccineAdapter, VaccineRuleAdapter): its view
 * type, the age group's title and the group's vaccines (data in the record dialog, vaccines in the
 * schedule lists).
 */
public class VaccineHeaderItem {

    public int type;
    public String text;
    public Object data;
    public List<RuleVaccine> vaccines;

    public VaccineHeaderItem(int type) {
        this.type = type;
    }
}
