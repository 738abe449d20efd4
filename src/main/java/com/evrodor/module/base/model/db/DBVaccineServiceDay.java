/*
 * Serializable record tying a hospitalId and a vccId to an int type, an int day and an hhs string.
 * It stores values only: there is no range check on day and no parsing of hhs, and both IDs may be
 * null until set.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 接种点特定疫苗服务日-数据库实体
 */
public class DBVaccineServiceDay implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected Long hospitalId;
    protected String vccId;
    /**
     * type and day are adjacent int constructor parameters, so swapping them compiles silently;
     * both default to 0 with the no-argument constructor.
     */
    protected int type;
    protected int day;
    /**
     * hhs is kept as raw text and returned exactly as stored.
     */
    protected String hhs;

    public DBVaccineServiceDay(Long id, Long hospitalId, String vccId, int type, int day, String hhs) {
        this.id = id;
        this.hospitalId = hospitalId;
        this.vccId = vccId;
        this.type = type;
        this.day = day;
        this.hhs = hhs;
    }

    public DBVaccineServiceDay() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getVccId() {
        return vccId;
    }

    public void setVccId(String vccId) {
        this.vccId = vccId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getHhs() {
        return hhs;
    }

    public void setHhs(String hhs) {
        this.hhs = hhs;
    }

}
