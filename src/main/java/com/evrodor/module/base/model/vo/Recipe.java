/*
 * Keeps a recipe's data in public fields, with getters for a subset of them; productTime is a
 * whole number and age is text, and the counters sit in the nested Stat.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A recipe for children: title, pictures, materials, time it takes, the age it suits, its counters
 * and whether the user keeps it.
 */
public class Recipe implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String title;
    public String imgUrl;
    public List<String> imgUrls;
    public String materials;
    public String author;
    public int productTime;
    public String age;
    public String remark;
    public String typeCode;
    public String typeDesc;
    public String detailUrl;
    public boolean collection;
    /**
     * Separate from the shared Stats class; it counts comments, favorites and total reads.
     */
    public Stat stats;

    /**
     * Must itself be Serializable because Recipe is and holds it in stats; otherwise serializing a
     * recipe would throw NotSerializableException.
     */
    public static class Stat implements Serializable {
        private static final long serialVersionUID = 1L;
        public int commentQty;
        public int favoritesQty;
        public int readTotalQty;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMaterials() {
        return materials;
    }

    public String getAge() {
        return age;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean getCollection() {
        return collection;
    }
}
