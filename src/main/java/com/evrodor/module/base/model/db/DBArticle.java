/*
 * Holds one article row as plain fields with getters and setters and no logic. It carries two
 * identifiers, the Long __id and the String id, with separate accessors get__id and getId. The
 * 20-argument constructor takes every value in field order, __id first, and the empty one leaves
 * ints at 0 and references at null. It is Serializable with serialVersionUID fixed at 1.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 文章-数据库实体
 */
public class DBArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * __id is a Long that may be null and is set only through the constructor or set__id; changing
     * it never touches id, and changing id never touches it.
     */
    protected Long __id;
    /**
     * id is a String, so comparing two articles' ids needs equals, not ==.
     */
    protected String id;
    protected String title;
    protected String summary;
    protected String imgUrl;
    /**
     * detailUrl, imgUrl and videoAddress are stored as given and never checked as URLs here.
     */
    protected String detailUrl;
    /**
     * categoryCode and categoryName, like featureId and featureName, are kept as separate copies;
     * nothing here keeps a code and its name in agreement.
     */
    protected String categoryCode;
    protected String categoryName;
    /**
     * publishTime and duration are text and never parsed here, so sorting by date or showing a
     * length depends on the caller reading their format.
     */
    protected String publishTime;
    /**
     * contentType and coverType are bare ints; this class fixes no allowed values for them.
     */
    protected int contentType;
    protected int coverType;
    protected String duration;
    protected String videoAddress;
    protected String featureId;
    protected String featureName;
    /**
     * isComment, showLogo and certificationStatus are ints rather than booleans, so any value
     * other than the ones callers test for is stored unchanged.
     */
    protected int isComment;
    protected int showLogo;
    protected int certificationStatus;
    protected String tag;
    /**
     * sort is stored but not applied here; the order of a list is whatever the caller sorts by.
     */
    protected int sort;

    /**
     * Twenty positional parameters with runs of Strings and ints, so swapping two of the same type
     * still compiles; match the field order.
     */
    public DBArticle(Long __id, String id, String title, String summary, String imgUrl, String detailUrl, String categoryCode, String categoryName, String publishTime, int contentType, int coverType, String duration, String videoAddress, String featureId, String featureName, int isComment, int showLogo, int certificationStatus, String tag, int sort) {
        this.__id = __id;
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.imgUrl = imgUrl;
        this.detailUrl = detailUrl;
        this.categoryCode = categoryCode;
        this.categoryName = categoryName;
        this.publishTime = publishTime;
        this.contentType = contentType;
        this.coverType = coverType;
        this.duration = duration;
        this.videoAddress = videoAddress;
        this.featureId = featureId;
        this.featureName = featureName;
        this.isComment = isComment;
        this.showLogo = showLogo;
        this.certificationStatus = certificationStatus;
        this.tag = tag;
        this.sort = sort;
    }

    public DBArticle() {
    }

    public Long get__id() {
        return __id;
    }

    public void set__id(Long __id) {
        this.__id = __id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVideoAddress() {
        return videoAddress;
    }

    public void setVideoAddress(String videoAddress) {
        this.videoAddress = videoAddress;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public int getShowLogo() {
        return showLogo;
    }

    public void setShowLogo(int showLogo) {
        this.showLogo = showLogo;
    }

    public int getCertificationStatus() {
        return certificationStatus;
    }

    public void setCertificationStatus(int certificationStatus) {
        this.certificationStatus = certificationStatus;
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

    /**
     * Like every setter here, it overwrites the value with no check.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

}
