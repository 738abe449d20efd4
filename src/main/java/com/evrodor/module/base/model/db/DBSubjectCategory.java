/*
 * Serializable category record holding two Long identifiers, a parentID, a level, a type, three
 * boolean options and a sort position. The class only stores values: nothing here checks that
 * parentID refers to an existing record or that categoryLevel is consistent with it.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 圈子话题分类-数据库实体
 */
public class DBSubjectCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * __id and id are independent fields; setting one never changes the other, so lookups must use
     * the same one consistently.
     */
    protected Long __id;
    protected Long id;
    protected String code;
    protected String name;
    /**
     * parentID is a Long and may be null, so it must be checked before unboxing.
     */
    protected Long parentID;
    protected int categoryLevel;
    protected int type;
    /**
     * These booleans and isFollowCategory default to false; the latter's getter is
     * getIsFollowCategory, while these two use getSameAge and getSameCity.
     */
    protected boolean sameAge;
    protected boolean sameCity;
    protected int sort;
    protected boolean isFollowCategory;

    /**
     * __id comes first and id second; both are Long, so swapping them compiles and silently
     * exchanges the two identifiers.
     */
    public DBSubjectCategory(Long __id, Long id, String code, String name, Long parentID, int categoryLevel, int type, boolean sameAge, boolean sameCity, int sort, boolean isFollowCategory) {
        this.__id = __id;
        this.id = id;
        this.code = code;
        this.name = name;
        this.parentID = parentID;
        this.categoryLevel = categoryLevel;
        this.type = type;
        this.sameAge = sameAge;
        this.sameCity = sameCity;
        this.sort = sort;
        this.isFollowCategory = isFollowCategory;
    }

    public DBSubjectCategory() {
    }

    public Long get__id() {
        return __id;
    }

    public void set__id(Long __id) {
        this.__id = __id;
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

    public Long getParentID() {
        return parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getSameAge() {
        return sameAge;
    }

    public void setSameAge(boolean sameAge) {
        this.sameAge = sameAge;
    }

    public boolean getSameCity() {
        return sameCity;
    }

    public void setSameCity(boolean sameCity) {
        this.sameCity = sameCity;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean getIsFollowCategory() {
        return isFollowCategory;
    }

    public void setIsFollowCategory(boolean isFollowCategory) {
        this.isFollowCategory = isFollowCategory;
    }

}
