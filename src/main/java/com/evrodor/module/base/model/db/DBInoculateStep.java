/*
 * Serializable holder for one step's id, title, content and sort value; it is filled either by the
 * all-argument constructor or by the no-argument constructor plus setters, and it does no checks
 * or conversion of its own.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 接种流程步骤-数据库实体
 */
public class DBInoculateStep implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String title;
    protected String content;
    protected int sort;

    /**
     * Arguments are stored in declaration order; title and content are both String, so swapping
     * them still compiles and silently stores each in the wrong field.
     */
    public DBInoculateStep(Long id, String title, String content, int sort) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.sort = sort;
    }

    public DBInoculateStep() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
