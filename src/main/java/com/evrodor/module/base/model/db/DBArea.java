/*
 * Holds one area row in a tree: each row names its parent through parentId and carries a grade,
 * names, spellings and a path. Plain fields with getters and setters and no logic; Serializable
 * with serialVersionUID 1. The empty constructor leaves ints at 0 and references at null.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 地区(省/市/区县)-数据库实体
 */
public class DBArea implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    /**
     * parentId is a Long and may be null; nothing here checks that the parent exists or that the
     * chain of parents has no loop.
     */
    protected Long parentId;
    protected int grade;
    protected String name;
    protected String shortName;
    /**
     * spelling and shortSpelling sit beside name and shortName, and nothing here derives one from
     * another, so changing a name does not update its spelling.
     */
    protected String spelling;
    protected String shortSpelling;
    /**
     * path is plain text stored as given; it is not rebuilt when parentId changes.
     */
    protected String path;
    protected int hot;
    /**
     * isDel is an int flag stored with the row; nothing here filters on it, so readers must test
     * it themselves.
     */
    protected int isDel;
    protected int sort;
    /**
     * updateTime is text and never compared here.
     */
    protected String updateTime;

    public DBArea(Long id, Long parentId, int grade, String name, String shortName, String spelling, String shortSpelling, String path, int hot, int isDel, int sort, String updateTime) {
        this.id = id;
        this.parentId = parentId;
        this.grade = grade;
        this.name = name;
        this.shortName = shortName;
        this.spelling = spelling;
        this.shortSpelling = shortSpelling;
        this.path = path;
        this.hot = hot;
        this.isDel = isDel;
        this.sort = sort;
        this.updateTime = updateTime;
    }

    public DBArea() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSpelling() {
        return spelling;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public String getShortSpelling() {
        return shortSpelling;
    }

    public void setShortSpelling(String shortSpelling) {
        this.shortSpelling = shortSpelling;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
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
