/*
 * Adds to a VaccineInventory the grouping and recommendation flags an appointment list needs, and
 * orders vaccines by the recommendation flag.
 */
package com.evrodor.module.base.model.vo;

/**
 * A vaccine offered for an appointment: its stock (VaccineInventory) plus the class it belongs to
 * when the list groups vaccines by class (a class header row has isClass true), whether the class
 * is open (showFlag), and whether the plan recommends it.
 */
public class AppointmentOptionalVaccine extends VaccineInventory implements Comparable<AppointmentOptionalVaccine> {

    private static final long serialVersionUID = 1L;
    private String clsId;
    private boolean isClass;
    private boolean showFlag;
    private boolean recommend;

    public String getClsId() {
        return clsId;
    }

    public void setClsId(String clsId) {
        this.clsId = clsId;
    }

    public boolean isClass() {
        return isClass;
    }

    public void setClass(boolean isClass) {
        this.isClass = isClass;
    }

    public boolean isShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * Recommended vaccines sort before the others; the sort is stable, so each group keeps the
     * server's order.
     */
    @Override
    public int compareTo(AppointmentOptionalVaccine other) {
        // The arguments are swapped so that true sorts first: a recommended this against a plain
        // other gives compare(false, true), which is negative. Only recommend is compared, so any
        // two vaccines with the same flag compare as equal.
        return Boolean.compare(other.recommend, recommend);
    }
}
