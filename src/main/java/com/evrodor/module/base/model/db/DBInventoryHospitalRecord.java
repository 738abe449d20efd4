/*
 * Serializable record that pairs a userId with a hospitalId, plus a name, a regionId and lat/lng
 * text. It is built in one constructor call or field by field through setters. No value is
 * validated, parsed or derived, and every getter returns exactly what was last stored.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 查过库存的接种点记录-数据库实体
 */
public class DBInventoryHospitalRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected Long userId;
    protected Long hospitalId;
    protected String name;
    protected Long regionId;
    /**
     * lat and lng are kept as text, so any numeric use must parse them; a null or non-numeric
     * value passes through unchanged.
     */
    protected String lat;
    protected String lng;

    /**
     * Four parameters are Long and three are String, so argument order must match field order;
     * mixing up userId and hospitalId would compile without error.
     */
    public DBInventoryHospitalRecord(Long id, Long userId, Long hospitalId, String name, Long regionId, String lat, String lng) {
        this.id = id;
        this.userId = userId;
        this.hospitalId = hospitalId;
        this.name = name;
        this.regionId = regionId;
        this.lat = lat;
        this.lng = lng;
    }

    public DBInventoryHospitalRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

}
