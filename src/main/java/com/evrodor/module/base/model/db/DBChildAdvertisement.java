/*
 * Records one advertisement as shown for a child, pairing the child's id and the advertisement's
 * id with an integer type; it is a plain serializable holder with no logic.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 宝宝已展示的广告-数据库实体
 */
public class DBChildAdvertisement implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected Long childId;
    /**
     * Primitive int, so an instance from the no-argument constructor reads type 0 while the three
     * Long ids read null.
     */
    protected int type;
    protected Long advertisementId;

    public DBChildAdvertisement(Long id, Long childId, int type, Long advertisementId) {
        this.id = id;
        this.childId = childId;
        this.type = type;
        this.advertisementId = advertisementId;
    }

    public DBChildAdvertisement() {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(Long advertisementId) {
        this.advertisementId = advertisementId;
    }

}
