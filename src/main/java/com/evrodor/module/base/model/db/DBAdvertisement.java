/*
 * Holds one advertisement row as plain fields with getters and setters and no logic. The
 * 19-argument constructor takes the values in field order, and the empty one leaves every int at 0
 * and every reference at null. It is Serializable with serialVersionUID fixed at 1, so adding
 * fields does not fail the version check when older serialized copies are read.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 广告-数据库实体
 */
public class DBAdvertisement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Long that may be null; every count and type is an int that cannot be.
     */
    protected Long id;
    protected int type;
    protected String adName;
    protected String picture;
    protected int linkType;
    protected String contentLink;
    /**
     * startTime, endTime and createTime are kept as text and never parsed here, so any ordering or
     * expiry test is the reader's job and depends on their format.
     */
    protected String startTime;
    protected String endTime;
    protected String createTime;
    /**
     * sort is stored but not applied here; lists come out in whatever order the caller sorts them.
     */
    protected int sort;
    protected String tag;
    protected String recommendCW;
    /**
     * extra and recommendCW are opaque text here; this class neither parses nor checks them.
     */
    protected String extra;
    /**
     * Three show/click pairs (no suffix, 1 and 2) are kept apart; nothing here sums them or links
     * one pair to another.
     */
    protected int showCount;
    protected int clickCount;
    protected int showCount1;
    protected int clickCount1;
    protected int showCount2;
    protected int clickCount2;

    /**
     * With 19 positional parameters, mostly ints and Strings, a swapped pair of the same type
     * still compiles; match the field order exactly.
     */
    public DBAdvertisement(Long id, int type, String adName, String picture, int linkType, String contentLink, String startTime, String endTime, String createTime, int sort, String tag, String recommendCW, String extra, int showCount, int clickCount, int showCount1, int clickCount1, int showCount2, int clickCount2) {
        this.id = id;
        this.type = type;
        this.adName = adName;
        this.picture = picture;
        this.linkType = linkType;
        this.contentLink = contentLink;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createTime = createTime;
        this.sort = sort;
        this.tag = tag;
        this.recommendCW = recommendCW;
        this.extra = extra;
        this.showCount = showCount;
        this.clickCount = clickCount;
        this.showCount1 = showCount1;
        this.clickCount1 = clickCount1;
        this.showCount2 = showCount2;
        this.clickCount2 = clickCount2;
    }

    public DBAdvertisement() {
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

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getContentLink() {
        return contentLink;
    }

    public void setContentLink(String contentLink) {
        this.contentLink = contentLink;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRecommendCW() {
        return recommendCW;
    }

    public void setRecommendCW(String recommendCW) {
        this.recommendCW = recommendCW;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getShowCount() {
        return showCount;
    }

    /**
     * Setters replace the count; nothing here increments it.
     */
    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getShowCount1() {
        return showCount1;
    }

    public void setShowCount1(int showCount1) {
        this.showCount1 = showCount1;
    }

    public int getClickCount1() {
        return clickCount1;
    }

    public void setClickCount1(int clickCount1) {
        this.clickCount1 = clickCount1;
    }

    public int getShowCount2() {
        return showCount2;
    }

    public void setShowCount2(int showCount2) {
        this.showCount2 = showCount2;
    }

    public int getClickCount2() {
        return clickCount2;
    }

    /**
     * The last of the six counters; like the others, it accepts any int, negative ones included.
     */
    public void setClickCount2(int clickCount2) {
        this.clickCount2 = clickCount2;
    }

}
