/*
 * Builds the schedule's next plan from stored DBVaccine rows: each row becomes the plan's
 * DBNextVaccine form, the plan's date is taken from them, and the raw rows stay readable through
 * getNatureVaccineList.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;

import java.util.ArrayList;

/**
 * The next plan as the child's vaccination schedule gives it: the pending vaccines of one date.
 */
public class NatureNextPlan extends NextPlan {

    private static final long serialVersionUID = 1L;
    private ArrayList<DBVaccine> natureVaccineList;

    public NatureNextPlan(Child child) {
        super(child);
    }

    /**
     * Takes one date's vaccines: the plan's date becomes theirs and its vaccine list their copy.
     */
    public void setNatureVaccineList(ArrayList<DBVaccine> vaccines) {
        // The raw list is kept by reference, so later changes to it show through
        // getNatureVaccineList but not in the converted plan list.
        this.natureVaccineList = vaccines;
        ArrayList<DBNextVaccine> list = new ArrayList<>();
        if (vaccines != null) {
            for (DBVaccine vaccine : vaccines) {
                list.add(toNextVaccine(vaccine));
            }
        }
        setVaccineList(list);
        // Only the first vaccine's date is used; null or empty input leaves the date null, so
        // isOverdue gives false.
        setInoculateTime(vaccines != null && !vaccines.isEmpty() ? vaccines.get(0).getInoculateTime() : null);
    }

    public ArrayList<DBVaccine> getNatureVaccineList() {
        return natureVaccineList;
    }
}
