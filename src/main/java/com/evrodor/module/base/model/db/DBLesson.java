/*
 * Serializable data holder with twenty fields: identity, display text, two prices, four flags, two
 * counts and two time strings. It only stores values, so any formatting, price comparison or flag
 * logic lives outside it. It is filled by the twenty-argument constructor or by the no-argument
 * constructor plus setters, and each getter returns its field unchanged.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * Java serialization checks the serialVersionUID below; changing it, or changing a field's type,
 * makes previously serialized instances unreadable.
 */
public class DBLesson implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String code;
    protected String title;
    protected String imgUrl;
    protected String summary;
    protected int contentType;
    /**
     * price and discountPrice are Double wrappers, so either may be null; unboxing them in
     * arithmetic without a null check throws NullPointerException.
     */
    protected Double price;
    protected Double discountPrice;
    /**
     * The four boolean flags default to false with the no-argument constructor. Their getters use
     * the getIsX form rather than isX, which matters to anything that looks accessors up by name.
     */
    protected boolean isSerie;
    /**
     * courseQty and duration are int and default to 0; no range is enforced, so negative values
     * are stored as given.
     */
    protected int courseQty;
    protected int duration;
    /**
     * releaseTime and createTime are plain strings that are never parsed, so their format is
     * whatever the writer supplied.
     */
    protected String releaseTime;
    protected boolean isRelease;
    protected boolean isSupportSuccess;
    protected boolean isAudition;
    protected String updateTips;
    protected String intro;
    protected String note;
    protected String createTime;
    protected String tag;

    /**
     * Parameters follow field declaration order exactly. Many neighbours share a type, such as
     * price and discountPrice or the boolean flags, so a swapped argument compiles and silently
     * lands in the wrong field.
     */
    public DBLesson(Long id, String code, String title, String imgUrl, String summary, int contentType, Double price, Double discountPrice, boolean isSerie, int courseQty, int duration, String releaseTime, boolean isRelease, boolean isSupportSuccess, boolean isAudition, String updateTips, String intro, String note, String createTime, String tag) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.imgUrl = imgUrl;
        this.summary = summary;
        this.contentType = contentType;
        this.price = price;
        this.discountPrice = discountPrice;
        this.isSerie = isSerie;
        this.courseQty = courseQty;
        this.duration = duration;
        this.releaseTime = releaseTime;
        this.isRelease = isRelease;
        this.isSupportSuccess = isSupportSuccess;
        this.isAudition = isAudition;
        this.updateTips = updateTips;
        this.intro = intro;
        this.note = note;
        this.createTime = createTime;
        this.tag = tag;
    }

    public DBLesson() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public boolean getIsSerie() {
        return isSerie;
    }

    public void setIsSerie(boolean isSerie) {
        this.isSerie = isSerie;
    }

    public int getCourseQty() {
        return courseQty;
    }

    public void setCourseQty(int courseQty) {
        this.courseQty = courseQty;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public boolean getIsRelease() {
        return isRelease;
    }

    public void setIsRelease(boolean isRelease) {
        this.isRelease = isRelease;
    }

    public boolean getIsSupportSuccess() {
        return isSupportSuccess;
    }

    public void setIsSupportSuccess(boolean isSupportSuccess) {
        this.isSupportSuccess = isSupportSuccess;
    }

    public boolean getIsAudition() {
        return isAudition;
    }

    public void setIsAudition(boolean isAudition) {
        this.isAudition = isAudition;
    }

    public String getUpdateTips() {
        return updateTips;
    }

    public void setUpdateTips(String updateTips) {
        this.updateTips = updateTips;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
