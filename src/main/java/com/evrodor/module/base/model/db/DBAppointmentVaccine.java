/*
 * Holds one vaccine of an appointment, linked by appointmentId, as plain fields with getters and
 * setters and no logic; Serializable with serialVersionUID 1.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 预约的疫苗-数据库实体
 */
public class DBAppointmentVaccine implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    /**
     * appointmentId is a Long and may be null; nothing here checks that the appointment exists.
     */
    protected Long appointmentId;
    protected String vaccCode;
    protected String vaccName;
    protected int clsType;
    protected int feeType;
    /**
     * vccLabel is kept next to vaccCode and vaccName; nothing here keeps the three consistent.
     */
    protected String vccLabel;

    /**
     * Parameter order differs from field order: feeType comes before clsType here, and each is
     * assigned to its own field by name, so callers must pass feeType fifth and clsType sixth.
     */
    public DBAppointmentVaccine(Long id, Long appointmentId, String vaccCode, String vaccName, int feeType, int clsType, String vccLabel) {
        this.id = id;
        this.appointmentId = appointmentId;
        this.vaccCode = vaccCode;
        this.vaccName = vaccName;
        this.clsType = clsType;
        this.feeType = feeType;
        this.vccLabel = vccLabel;
    }

    public DBAppointmentVaccine() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(Long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getVaccCode() {
        return vaccCode;
    }

    public void setVaccCode(String vaccCode) {
        this.vaccCode = vaccCode;
    }

    public String getVaccName() {
        return vaccName;
    }

    public void setVaccName(String vaccName) {
        this.vaccName = vaccName;
    }

    public int getClsType() {
        return clsType;
    }

    public void setClsType(int clsType) {
        this.clsType = clsType;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getVccLabel() {
        return vccLabel;
    }

    public void setVccLabel(String vccLabel) {
        this.vccLabel = vccLabel;
    }

}
