/*
 * Holds one hospital announcement as a serializable record with its hospital, region, title,
 * hospital name, content and update time; values pass through the constructor and setters
 * unchanged.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * A hospital's announcement as stored, one per hospital (keyed by hospitalId); a hospital without
 * one keeps a record with no update time.
 */
public class DBHospitalAnnouncement implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long, while id and regionId are primitive longs, so an instance from the no-argument
     * constructor has a null hospitalId but an id and regionId of 0.
     */
    private Long hospitalId;
    private long id;
    private long regionId;
    private String title;
    private String hospitalName;
    private String content;
    /**
     * Stored as text and never parsed here; readers that compare or format it must handle a null
     * value.
     */
    private String updateTime;

    public DBHospitalAnnouncement() {
    }

    /**
     * Parameters follow the field order; since id and regionId are primitive, a null Long passed
     * for either throws NullPointerException when it is unboxed at the call.
     */
    public DBHospitalAnnouncement(Long hospitalId, long id, long regionId, String title, String hospitalName, String content, String updateTime) {
        this.hospitalId = hospitalId;
        this.id = id;
        this.regionId = regionId;
        this.title = title;
        this.hospitalName = hospitalName;
        this.content = content;
        this.updateTime = updateTime;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
