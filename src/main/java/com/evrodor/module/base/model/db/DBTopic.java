package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 话题-数据库实体
 */
public class DBTopic implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private int joinNumber;
    private String tag;
    private int sort;

    public DBTopic(Long id, String name, int joinNumber, String tag, int sort) {
        this.id = id;
        this.name = name;
        this.joinNumber = joinNumber;
        this.tag = tag;
        this.sort = sort;
    }

    public DBTopic() {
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

    public int getJoinNumber() {
        return joinNumber;
    }

    public void setJoinNumber(int joinNumber) {
        this.joinNumber = joinNumber;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
