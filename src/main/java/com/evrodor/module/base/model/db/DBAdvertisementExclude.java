/*
 * Records one advertisement the user dismissed as a type plus advId pair, with a nullable Long row
 * id; plain fields, no logic.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 用户关闭(不再展示)的广告-数据库实体
 */
public class DBAdvertisementExclude implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected int type;
    /**
     * A primitive long, so an unset advId reads 0 rather than null.
     */
    protected long advId;

    /**
     * Takes id, type and advId in field order.
     */
    public DBAdvertisementExclude(Long id, int type, long advId) {
        this.id = id;
        this.type = type;
        this.advId = advId;
    }

    public DBAdvertisementExclude() {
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

    public long getAdvId() {
        return advId;
    }

    public void setAdvId(long advId) {
        this.advId = advId;
    }

}
