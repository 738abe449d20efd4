/*
 * Holds one article category as a plain serializable record: an id, a code, a name, a parent
 * string and an integer sort value, set through the constructor or the setters and read back
 * through the getters.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 文章分类-数据库实体
 */
public class DBArticleCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so a category not yet stored can carry a null id; the no-argument constructor
     * leaves id null and sort at 0.
     */
    protected Long id;
    protected String code;
    protected String name;
    protected String parent;
    protected int sort;

    public DBArticleCategory(Long id, String code, String name, String parent, int sort) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.sort = sort;
    }

    public DBArticleCategory() {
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

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
