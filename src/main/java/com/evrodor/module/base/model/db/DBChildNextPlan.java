/*
 * Serializable row object for the CHILD_NEXT_PLAN table: one plan per record, keyed by id and tied
 * to a child by childId, with inoculateTime and vccIds kept as raw strings. DBChildNextPlanDao
 * builds it through the four-argument constructor and refills an existing one through the setters,
 * so a null field stands for a NULL column.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 宝宝下次接种计划-数据库实体
 */
public class DBChildNextPlan implements Serializable {

    private static final long serialVersionUID = 5317688598905856992L;

    protected Long id;
    protected Long childId;
    protected String inoculateTime;
    protected String vccIds;

    public DBChildNextPlan(Long id, Long childId, String inoculateTime, String vccIds) {
        this.id = id;
        this.childId = childId;
        this.inoculateTime = inoculateTime;
        this.vccIds = vccIds;
    }

    public DBChildNextPlan() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public String getInoculateTime() {
        return inoculateTime;
    }

    public void setInoculateTime(String inoculateTime) {
        this.inoculateTime = inoculateTime;
    }

    public String getVccIds() {
        return vccIds;
    }

    public void setVccIds(String vccIds) {
        this.vccIds = vccIds;
    }

}
