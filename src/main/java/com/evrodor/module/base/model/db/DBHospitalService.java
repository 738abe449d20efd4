/*
 * Holds one entry of a hospital's service grid as a serializable record: either a stored service
 * built with the full constructor, or a grid control built with the shorter one. Apart from the
 * transient index, every field is copied in and returned unchanged, with no checks.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 接种点服务-数据库实体
 */
public class DBHospitalService implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long like hospitalId, childId and merchantId, so each can be null; the shorter
     * constructor leaves hospitalId and childId null.
     */
    protected Long id;
    protected Long hospitalId;
    protected Long childId;
    /**
     * Primitive int, the only stored field that is neither a String nor a Long, so it reads 0 when
     * not set.
     */
    protected int type;
    protected String title;
    /**
     * The three icon fields are kept separately; the shorter constructor sets only icon and leaves
     * smallIcon and bigIcon null, so readers must handle those being absent.
     */
    protected String icon;
    protected String smallIcon;
    protected String bigIcon;
    protected String linkUrl;
    protected String tips;
    /**
     * Held as a String and never parsed here; the shorter constructor leaves it null, along with
     * tips.
     */
    protected String updateTime;
    protected String tags;
    /**
     * serviceType and businessId are Strings while type is an int; the class keeps all three and
     * does not relate them.
     */
    protected String serviceType;
    protected String businessId;
    protected Long merchantId;
    protected String merchantCode;

    /**
     * Takes all sixteen stored values in field order; index is not a parameter and starts at 0,
     * and because it is transient, Java serialization skips it, so a deserialized entry also has
     * index 0 until it is set again.
     */
    public DBHospitalService(Long id, Long hospitalId, Long childId, int type, String title, String icon, String smallIcon, String bigIcon, String linkUrl, String tips, String updateTime, String tags, String serviceType, String businessId, Long merchantId, String merchantCode) {
        this.id = id;
        this.hospitalId = hospitalId;
        this.childId = childId;
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.smallIcon = smallIcon;
        this.bigIcon = bigIcon;
        this.linkUrl = linkUrl;
        this.tips = tips;
        this.updateTime = updateTime;
        this.tags = tags;
        this.serviceType = serviceType;
        this.businessId = businessId;
        this.merchantId = merchantId;
        this.merchantCode = merchantCode;
    }

    public DBHospitalService() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    /** Position of the item in the grid, set when shown; not stored. */
    public transient int index;

    /** An item that is no service of the hospital (the grid's expand/collapse buttons). */
    public DBHospitalService(Long id, int type, String title, String icon, String linkUrl, String tags, String serviceType,
            String businessId, Long merchantId, String merchantCode) {
        // Assigns the ten given values by name; every other field keeps its default, so
        // hospitalId, childId, smallIcon, bigIcon, tips and updateTime are null and index is 0.
        this.id = id;
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.linkUrl = linkUrl;
        this.tags = tags;
        this.serviceType = serviceType;
        this.businessId = businessId;
        this.merchantId = merchantId;
        this.merchantCode = merchantCode;
    }

}
