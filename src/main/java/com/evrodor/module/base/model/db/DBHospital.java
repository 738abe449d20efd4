/*
 * Holds one hospital entry as a serializable record of twenty-four values covering identity,
 * contact, location, feature flags, pictures and text. These come in through the all-field
 * constructor or the setters. There is no behaviour: every getter returns the stored value and
 * every setter replaces it, so any meaning given to the integer flags or string formats lives in
 * the code that reads them.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 接种点-数据库实体
 */
public class DBHospital implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an unsaved entry can have a null id; code is a separate String identifier
     * kept alongside it.
     */
    protected Long id;
    protected String code;
    protected String name;
    protected String address;
    protected String telephone;
    /**
     * The region is referenced only by id; no region object is held or looked up here.
     */
    protected Long regionId;
    /**
     * Latitude and longitude are kept as Strings, so any distance or map use must parse them and
     * handle null or non-numeric text itself.
     */
    protected String lat;
    protected String lng;
    /**
     * Primitive int with no constants defined in this class; an entry from the no-argument
     * constructor reads 0.
     */
    protected int sourceType;
    protected String jzrRemark;
    /**
     * These is-prefixed fields are ints, not booleans, so they can hold values other than 0 and 1;
     * their accessors are named getIsX and setIsX, and all read 0 when unset.
     */
    protected int isAppointment;
    protected int isPayment;
    protected int isDigital;
    protected int isSwitch;
    protected int isVccInventory;
    /**
     * The picture fields are single Strings; whether one holds several entries, and how they are
     * separated, is decided by the code that reads them.
     */
    protected String publicityPictures;
    protected String bannerPagePictures;
    protected int revisitStatus;
    protected int hasPediatrics;
    /**
     * Besides id and regionId, this is the only boxed number, so it alone can be null when no
     * amount is set while the int fields fall back to 0; a caller that unboxes it must check for
     * null first.
     */
    protected Double maxPayAmount;
    protected int introduceStatus;
    protected String introduceText;
    /**
     * Held as a String, so no numeric comparison of versions happens here.
     */
    protected String version;
    protected String hospitalType;

    /**
     * Takes all twenty-four values in declaration order; because neighbouring parameters often
     * share a type (runs of ints and of Strings), a swapped argument still compiles, so callers
     * must match the order exactly.
     */
    public DBHospital(Long id, String code, String name, String address, String telephone, Long regionId, String lat, String lng, int sourceType, String jzrRemark, int isAppointment, int isPayment, int isDigital, int isSwitch, int isVccInventory, String publicityPictures, String bannerPagePictures, int revisitStatus, int hasPediatrics, Double maxPayAmount, int introduceStatus, String introduceText, String version, String hospitalType) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.address = address;
        this.telephone = telephone;
        this.regionId = regionId;
        this.lat = lat;
        this.lng = lng;
        this.sourceType = sourceType;
        this.jzrRemark = jzrRemark;
        this.isAppointment = isAppointment;
        this.isPayment = isPayment;
        this.isDigital = isDigital;
        this.isSwitch = isSwitch;
        this.isVccInventory = isVccInventory;
        this.publicityPictures = publicityPictures;
        this.bannerPagePictures = bannerPagePictures;
        this.revisitStatus = revisitStatus;
        this.hasPediatrics = hasPediatrics;
        this.maxPayAmount = maxPayAmount;
        this.introduceStatus = introduceStatus;
        this.introduceText = introduceText;
        this.version = version;
        this.hospitalType = hospitalType;
    }

    public DBHospital() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getJzrRemark() {
        return jzrRemark;
    }

    public void setJzrRemark(String jzrRemark) {
        this.jzrRemark = jzrRemark;
    }

    public int getIsAppointment() {
        return isAppointment;
    }

    public void setIsAppointment(int isAppointment) {
        this.isAppointment = isAppointment;
    }

    public int getIsPayment() {
        return isPayment;
    }

    public void setIsPayment(int isPayment) {
        this.isPayment = isPayment;
    }

    public int getIsDigital() {
        return isDigital;
    }

    public void setIsDigital(int isDigital) {
        this.isDigital = isDigital;
    }

    public int getIsSwitch() {
        return isSwitch;
    }

    public void setIsSwitch(int isSwitch) {
        this.isSwitch = isSwitch;
    }

    public int getIsVccInventory() {
        return isVccInventory;
    }

    public void setIsVccInventory(int isVccInventory) {
        this.isVccInventory = isVccInventory;
    }

    public String getPublicityPictures() {
        return publicityPictures;
    }

    public void setPublicityPictures(String publicityPictures) {
        this.publicityPictures = publicityPictures;
    }

    public String getBannerPagePictures() {
        return bannerPagePictures;
    }

    public void setBannerPagePictures(String bannerPagePictures) {
        this.bannerPagePictures = bannerPagePictures;
    }

    public int getRevisitStatus() {
        return revisitStatus;
    }

    public void setRevisitStatus(int revisitStatus) {
        this.revisitStatus = revisitStatus;
    }

    public int getHasPediatrics() {
        return hasPediatrics;
    }

    public void setHasPediatrics(int hasPediatrics) {
        this.hasPediatrics = hasPediatrics;
    }

    public Double getMaxPayAmount() {
        return maxPayAmount;
    }

    public void setMaxPayAmount(Double maxPayAmount) {
        this.maxPayAmount = maxPayAmount;
    }

    public int getIntroduceStatus() {
        return introduceStatus;
    }

    public void setIntroduceStatus(int introduceStatus) {
        this.introduceStatus = introduceStatus;
    }

    public String getIntroduceText() {
        return introduceText;
    }

    public void setIntroduceText(String introduceText) {
        this.introduceText = introduceText;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHospitalType() {
        return hospitalType;
    }

    public void setHospitalType(String hospitalType) {
        this.hospitalType = hospitalType;
    }

}
