package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 民族-数据库实体
 */
public class DBNation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String code;
    private String name;

    public DBNation(Long id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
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

}
