/*
 * Serializable holder for an id, name, description and int index, stored and returned unchanged
 * with no validation.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 症状-数据库实体
 */
public class DBSymptom implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String name;
    protected String description;
    /**
     * index is an int defaulting to 0 and unchecked, so negative or duplicate values are kept as
     * given.
     */
    protected int index;

    /**
     * name and description are adjacent Strings, so a swapped call still compiles.
     */
    public DBSymptom(Long id, String name, String description, int index) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.index = index;
    }

    public DBSymptom() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
