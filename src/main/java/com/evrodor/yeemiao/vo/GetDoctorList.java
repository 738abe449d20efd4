/*
 * Serializable bean for one doctor entry: id, avatar, name, sections, hospital, online time,
 * description, an int online flag, job title and section code, each behind a plain getter and
 * setter. GetDoctorListData holds a page of these in objList.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

public class GetDoctorList implements Serializable{

    /**
     * A boxed Long, so it stays null when never set, unlike the int isOnline, which defaults to 0.
     */
    private Long dcotorId;
    private String doctorAvatar;
    private String doctorName;
    private String doctorSections;
    private String hospitalName;
    private String onlineTime;
    private String specialistDescription;
    /**
     * Stored and returned as an int, not a boolean, so callers compare numbers.
     */
    private int isOnline;
    private String jobTitle;
    private String sectionCode;

    public String getSectionCode() {
        return sectionCode;
    }

    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    /**
     * Returns the boxed value; unboxing it into a long throws NullPointerException if it was never
     * set.
     */
    public Long getDcotorId() {
        return dcotorId;
    }

    public void setDcotorId(Long dcotorId) {
        this.dcotorId = dcotorId;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getSpecialistDescription() {
        return specialistDescription;
    }

    public void setSpecialistDescription(String specialistDescription) {
        this.specialistDescription = specialistDescription;
    }


    public String getDoctorSections() {
        return doctorSections;
    }

    public void setDoctorSections(String doctorSections) {
        this.doctorSections = doctorSections;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
}
