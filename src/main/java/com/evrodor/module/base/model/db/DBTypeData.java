/*
 * Serializable holder of an id, an int type and a data string; the class never parses data, so its
 * format is set by whoever writes it.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 按类型保存的数据-数据库实体
 */
public class DBTypeData implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    /**
     * type defaults to 0 with the no-argument constructor, indistinguishable from an explicit 0.
     */
    protected int type;
    protected String data;

    public DBTypeData(Long id, int type, String data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public DBTypeData() {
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
