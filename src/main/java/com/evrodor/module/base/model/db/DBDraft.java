/*
 * Keeps one draft as a plain serializable record of an id, an integer type, a Long num and the
 * draft's content string, with no logic beyond getters and setters.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 草稿-数据库实体
 */
public class DBDraft implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected int type;
    /**
     * Boxed Long, unlike the int type, so num can be null on a draft from the no-argument
     * constructor while type reads 0.
     */
    protected Long num;
    protected String content;

    public DBDraft(Long id, int type, Long num, String content) {
        this.id = id;
        this.type = type;
        this.num = num;
        this.content = content;
    }

    public DBDraft() {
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

    public Long getNum() {
        return num;
    }

    public void setNum(Long num) {
        this.num = num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
