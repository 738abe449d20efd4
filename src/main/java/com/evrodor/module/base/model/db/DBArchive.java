/*
 * Carries one archive's thirteen values as private fields with getters and setters and no checks.
 * The empty constructor leaves the strings and regionId null and gender and status at 0; the full
 * one takes every value in field order.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * A vaccination archive opened for a child (the older archive screens), kept in table ARCHIVE; its key is the server's record id.
 */
public class DBArchive implements Serializable {

    /**
     * recordId is a String; nothing here rejects null or blank, and the setter can change it after
     * creation.
     */
    private String recordId;
    private String name;
    /**
     * birthday and createTime are kept as text and never parsed here, so any age or date
     * calculation is the caller's and depends on their stored format.
     */
    private String birthday;
    /**
     * gender and status are bare ints; this class fixes no allowed values for them.
     */
    private int gender;
    private String nation;
    private String fatherName;
    private String motherName;
    /**
     * The contact fields (fatherName, motherName, telephone, address) are stored as given, with no
     * format check.
     */
    private String telephone;
    private String address;
    /**
     * regionId is a Long and may be null, unlike gender and status.
     */
    private Long regionId;
    private String fchildno;
    private int status;
    private String createTime;

    public DBArchive() {
    }

    /**
     * Thirteen positional parameters, several of them Strings in a row, so a swapped pair still
     * compiles; match the field order.
     */
    public DBArchive(String recordId, String name, String birthday, int gender, String nation, String fatherName, String motherName, String telephone, String address, Long regionId, String fchildno, int status, String createTime) {
        this.recordId = recordId;
        this.name = name;
        this.birthday = birthday;
        this.gender = gender;
        this.nation = nation;
        this.fatherName = fatherName;
        this.motherName = motherName;
        this.telephone = telephone;
        this.address = address;
        this.regionId = regionId;
        this.fchildno = fchildno;
        this.status = status;
        this.createTime = createTime;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public String getFchildno() {
        return fchildno;
    }

    public void setFchildno(String fchildno) {
        this.fchildno = fchildno;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
