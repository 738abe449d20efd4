/*
 * Serializable record for one hospitalId holding a type, a dateType with its dateValue, and two
 * start/end pairs of time strings. It stores values only. Nothing checks that a start precedes its
 * end or parses the time text, so any such comparison must be done by whoever reads it.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 接种点工作日-数据库实体
 */
public class DBWorkDay implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected Long hospitalId;
    /**
     * type is a primitive long, unlike the int type fields of the sibling entities, so assigning
     * it to an int needs an explicit cast.
     */
    protected long type;
    protected int dateType;
    protected int dateValue;
    /**
     * The four time fields are plain strings and stay null until set.
     */
    protected String amStart;
    protected String amEnd;
    protected String pmStart;
    protected String pmEnd;

    /**
     * The time strings follow the order amStart, amEnd, pmStart, pmEnd; swapping any two compiles
     * silently.
     */
    public DBWorkDay(Long id, Long hospitalId, long type, int dateType, int dateValue, String amStart, String amEnd, String pmStart, String pmEnd) {
        this.id = id;
        this.hospitalId = hospitalId;
        this.type = type;
        this.dateType = dateType;
        this.dateValue = dateValue;
        this.amStart = amStart;
        this.amEnd = amEnd;
        this.pmStart = pmStart;
        this.pmEnd = pmEnd;
    }

    public DBWorkDay() {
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

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getDateValue() {
        return dateValue;
    }

    public void setDateValue(int dateValue) {
        this.dateValue = dateValue;
    }

    public String getAmStart() {
        return amStart;
    }

    public void setAmStart(String amStart) {
        this.amStart = amStart;
    }

    public String getAmEnd() {
        return amEnd;
    }

    public void setAmEnd(String amEnd) {
        this.amEnd = amEnd;
    }

    public String getPmStart() {
        return pmStart;
    }

    public void setPmStart(String pmStart) {
        this.pmStart = pmStart;
    }

    public String getPmEnd() {
        return pmEnd;
    }

    public void setPmEnd(String pmEnd) {
        this.pmEnd = pmEnd;
    }

}
