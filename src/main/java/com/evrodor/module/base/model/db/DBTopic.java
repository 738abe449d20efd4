/*
 * Serializable holder for a row id, a separate numeric topicId, name, image, guide text, type,
 * join count, tag and sort position. Its fields are public, so they can be read or written
 * directly as well as through the getters and setters. Neither path checks anything.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 话题-数据库实体
 */
public class DBTopic implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id is a nullable Long while topicId is a primitive long defaulting to 0, so the two are
     * independent and an unset topicId reads as 0, never null.
     */
    public Long id;
    public long topicId;
    public String name;
    public String image;
    public String guideText;
    public int type;
    /**
     * joinNumber is stored as given; as an int it wraps to negative past Integer.MAX_VALUE.
     */
    public int joinNumber;
    public String tag;
    public int sort;

    /**
     * name, image and guideText are consecutive Strings, and type and joinNumber are consecutive
     * ints, so argument order must match exactly.
     */
    public DBTopic(Long id, long topicId, String name, String image, String guideText, int type, int joinNumber, String tag, int sort) {
        this.id = id;
        this.topicId = topicId;
        this.name = name;
        this.image = image;
        this.guideText = guideText;
        this.type = type;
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

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGuideText() {
        return guideText;
    }

    public void setGuideText(String guideText) {
        this.guideText = guideText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
