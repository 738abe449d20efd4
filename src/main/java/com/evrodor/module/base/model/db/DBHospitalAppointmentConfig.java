/*
 * Holds one hospital's appointment settings as a serializable record tied to hospitalId, mixing
 * integer options, boolean switches and text fields such as a description, a notice and a notice
 * URL. The class only stores these values; whatever each option means is applied by the code that
 * reads it.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBHospitalAppointmentConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only identifier field; it is boxed and stays null on an instance from the no-argument
     * constructor.
     */
    protected Long hospitalId;
    protected String descr;
    /**
     * Primitive int like the other integer options, so an unset config reads type 0.
     */
    protected int type;
    protected String notice;
    /**
     * Despite its is-prefix this is an int, not a boolean, with accessors
     * getIsShowSelectVaccinePage and setIsShowSelectVaccinePage; any value is kept as given.
     */
    protected int isShowSelectVaccinePage;
    protected int vaccinePageConfig;
    /**
     * Held next to appointmentNoticeUrl, but the class does not tie this integer option to whether
     * the URL is set, so both are read and written independently.
     */
    protected int appointmentNoticeConfig;
    protected String appointmentNoticeUrl;
    /**
     * These four switches are primitive booleans that default to false; their getters use the get
     * prefix, as in getVchildAppointmentConfig, rather than is, which bean introspection still
     * accepts for boolean properties.
     */
    protected boolean vchildAppointmentConfig;
    protected boolean adultAppointmentConfig;
    protected boolean lackVaccineAppointmentConfig;
    protected boolean allowSwitchHospital;

    /**
     * Takes all twelve values in field order; four booleans end the list and ints are interleaved
     * with Strings, so arguments of the same type can be swapped without a compile error.
     */
    public DBHospitalAppointmentConfig(Long hospitalId, String descr, int type, String notice, int isShowSelectVaccinePage, int vaccinePageConfig, int appointmentNoticeConfig, String appointmentNoticeUrl, boolean vchildAppointmentConfig, boolean adultAppointmentConfig, boolean lackVaccineAppointmentConfig, boolean allowSwitchHospital) {
        this.hospitalId = hospitalId;
        this.descr = descr;
        this.type = type;
        this.notice = notice;
        this.isShowSelectVaccinePage = isShowSelectVaccinePage;
        this.vaccinePageConfig = vaccinePageConfig;
        this.appointmentNoticeConfig = appointmentNoticeConfig;
        this.appointmentNoticeUrl = appointmentNoticeUrl;
        this.vchildAppointmentConfig = vchildAppointmentConfig;
        this.adultAppointmentConfig = adultAppointmentConfig;
        this.lackVaccineAppointmentConfig = lackVaccineAppointmentConfig;
        this.allowSwitchHospital = allowSwitchHospital;
    }

    public DBHospitalAppointmentConfig() {
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getIsShowSelectVaccinePage() {
        return isShowSelectVaccinePage;
    }

    public void setIsShowSelectVaccinePage(int isShowSelectVaccinePage) {
        this.isShowSelectVaccinePage = isShowSelectVaccinePage;
    }

    public int getVaccinePageConfig() {
        return vaccinePageConfig;
    }

    public void setVaccinePageConfig(int vaccinePageConfig) {
        this.vaccinePageConfig = vaccinePageConfig;
    }

    public int getAppointmentNoticeConfig() {
        return appointmentNoticeConfig;
    }

    public void setAppointmentNoticeConfig(int appointmentNoticeConfig) {
        this.appointmentNoticeConfig = appointmentNoticeConfig;
    }

    public String getAppointmentNoticeUrl() {
        return appointmentNoticeUrl;
    }

    public void setAppointmentNoticeUrl(String appointmentNoticeUrl) {
        this.appointmentNoticeUrl = appointmentNoticeUrl;
    }

    public boolean getVchildAppointmentConfig() {
        return vchildAppointmentConfig;
    }

    public void setVchildAppointmentConfig(boolean vchildAppointmentConfig) {
        this.vchildAppointmentConfig = vchildAppointmentConfig;
    }

    public boolean getAdultAppointmentConfig() {
        return adultAppointmentConfig;
    }

    public void setAdultAppointmentConfig(boolean adultAppointmentConfig) {
        this.adultAppointmentConfig = adultAppointmentConfig;
    }

    public boolean getLackVaccineAppointmentConfig() {
        return lackVaccineAppointmentConfig;
    }

    public void setLackVaccineAppointmentConfig(boolean lackVaccineAppointmentConfig) {
        this.lackVaccineAppointmentConfig = lackVaccineAppointmentConfig;
    }

    public boolean getAllowSwitchHospital() {
        return allowSwitchHospital;
    }

    public void setAllowSwitchHospital(boolean allowSwitchHospital) {
        this.allowSwitchHospital = allowSwitchHospital;
    }

}
