/*
 * Serializable pairing of a keyword name with an int type and an id, all stored and returned
 * unchanged.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 搜索历史/热门关键词-数据库实体
 */
public class DBSearchKeyWordV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String name;
    /**
     * type defaults to 0 with the no-argument constructor, so an unset record reads as type 0
     * rather than failing.
     */
    protected int type;

    public DBSearchKeyWordV2(Long id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public DBSearchKeyWordV2() {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
