/*
 * Serializable holder for a code, name, sort position and update time string under an id; it
 * stores values as given and has no ordering or lookup logic of its own.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 民族-数据库实体
 */
public class DBNation implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String code;
    protected String name;
    /**
     * sort is an int defaulting to 0, so every object built with the no-argument constructor and
     * never given a sort shares position 0.
     */
    protected int sort;
    protected String updateTime;

    /**
     * code and name are adjacent String parameters; swapping them still compiles.
     */
    public DBNation(Long id, String code, String name, int sort, String updateTime) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.sort = sort;
        this.updateTime = updateTime;
    }

    public DBNation() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

}
