/*
 * Holds one doctor as a serializable record. The stored fields come in through the nine-argument
 * constructor or the setters, while sectionName and regionId are set only through their setters.
 * Every method is a plain accessor with no checks, so each value is kept exactly as given.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 医生-数据库实体
 */
public class DBDoctor implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String name;
    protected String picUrl;
    protected String hospitalName;
    /**
     * The section is referenced by a Long id; the matching name sits in sectionName, which no
     * constructor fills, so it stays null until setSectionName is called.
     */
    protected Long sectionId;
    protected String specialistDesc;
    /**
     * Primitive boolean that defaults to false; its accessors are named getIsOnline and
     * setIsOnline, so bean tools that map properties by accessor name see a property called
     * isOnline rather than online.
     */
    protected boolean isOnline;
    protected String onlineTime;
    /**
     * Primitive int, so a doctor built with the no-argument constructor reports 0 questions rather
     * than null.
     */
    protected int questionSum;
    /**
     * The section's name as the older doctor lists read it with the doctor; not stored.
     */
    protected String sectionName;
    /**
     * The doctor's region as the older doctor list reads it with the doctor (its recommend label);
     * not stored.
     */
    protected Long regionId;

    /**
     * Leaves sectionName and regionId null, so a caller that needs them must call their setters
     * after construction.
     */
    public DBDoctor(Long id, String name, String picUrl, String hospitalName, Long sectionId, String specialistDesc, boolean isOnline, String onlineTime, int questionSum) {
        this.id = id;
        this.name = name;
        this.picUrl = picUrl;
        this.hospitalName = hospitalName;
        this.sectionId = sectionId;
        this.specialistDesc = specialistDesc;
        this.isOnline = isOnline;
        this.onlineTime = onlineTime;
        this.questionSum = questionSum;
    }

    public DBDoctor() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSpecialistDesc() {
        return specialistDesc;
    }

    public void setSpecialistDesc(String specialistDesc) {
        this.specialistDesc = specialistDesc;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public int getQuestionSum() {
        return questionSum;
    }

    public void setQuestionSum(int questionSum) {
        this.questionSum = questionSum;
    }


    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }
}
