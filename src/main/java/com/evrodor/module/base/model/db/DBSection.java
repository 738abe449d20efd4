/*
 * Serializable holder for an id, name, int type, feedValue string and sort position; it does not
 * interpret type or feedValue and performs no validation.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 栏目-数据库实体
 */
public class DBSection implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String name;
    protected int type;
    protected String feedValue;
    protected int sort;

    /**
     * name and feedValue are both String and are separated only by the int type; keep this order,
     * because a reordered call that mixes up the two strings still compiles.
     */
    public DBSection(Long id, String name, int type, String feedValue, int sort) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.feedValue = feedValue;
        this.sort = sort;
    }

    public DBSection() {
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

    public String getFeedValue() {
        return feedValue;
    }

    public void setFeedValue(String feedValue) {
        this.feedValue = feedValue;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
