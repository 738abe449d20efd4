/*
 * Ties an advertisement, by advertisementId and type, to one regionId and one age text; a plain
 * holder with getters and setters, Serializable with serialVersionUID 1.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBAdvertisementRegionAge implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected int type;
    /**
     * regionId is a Long and may be null, while advertisementId is a primitive long that reads 0
     * when unset.
     */
    protected Long regionId;
    /**
     * age is free text here; this class neither parses nor checks any range.
     */
    protected String age;
    protected long advertisementId;

    public DBAdvertisementRegionAge(Long id, int type, Long regionId, String age, long advertisementId) {
        this.id = id;
        this.type = type;
        this.regionId = regionId;
        this.age = age;
        this.advertisementId = advertisementId;
    }

    public DBAdvertisementRegionAge() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public long getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(long advertisementId) {
        this.advertisementId = advertisementId;
    }

}
