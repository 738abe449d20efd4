/*
 * Holds one appointment record as plain serializable state, filled through either the no-argument
 * constructor plus setters or the full constructor, and read back through getters that return each
 * field unchanged. Dates, times, codes and the QR string are kept as raw strings and never parsed
 * or checked here, so their formats are whatever the producer stored.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBAppointment implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization of instances compatible while the field
     * layout stays compatible; changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -7718889211185699925L;

    /**
     * These five numeric fields start at -1 rather than the Java default of 0, so an object built
     * with the no-argument constructor can be told apart from one whose id, status, hh, codeType
     * or hospital id was set to 0.
     */
    protected long appointmentId = -1;
    protected int status = -1;
    protected int hh = -1;
    protected int codeType = -1;
    protected long hospitalId = -1;
    /**
     * Boxed Long, so it stays null until set; a caller that unboxes getChildId() into a long gets
     * a NullPointerException for an unset child.
     */
    protected Long childId;
    protected String date;
    protected String appointmentCode;
    protected String qrstr;
    protected String refDate;
    protected String hospitalName;
    /**
     * The remaining int flags have no sentinel and read 0 until set.
     */
    protected int isShowVacc;
    protected int canAppointmentNext;
    protected int cancelType;
    protected String cancelDesc;
    protected String takeNum;
    /**
     * These three are public and also have accessors, so code can change them directly without
     * going through the setters.
     */
    public String startTime;
    public String endTime;
    public String displayTime;

    /**
     * Leaves the -1 sentinels in place and every reference field null.
     */
    public DBAppointment() {

    }

    /**
     * Parameter order differs from field order: childId comes first, and status and hh sit between
     * appointmentCode and qrstr. Many neighbours share a type, so a swapped argument still
     * compiles; match callers against this signature rather than the field list.
     */
    public DBAppointment(Long childId, long appointmentId, String date, String appointmentCode, int status, int hh, String qrstr, int codeType, long hospitalId, String refDate, String hospitalName, int isShowVacc, int canAppointmentNext, int cancelType, String cancelDesc, String takeNum, String startTime, String endTime, String displayTime) {
        this.childId = childId;
        this.appointmentId = appointmentId;
        this.date = date;
        this.appointmentCode = appointmentCode;
        this.status = status;
        this.hh = hh;
        this.qrstr = qrstr;
        this.codeType = codeType;
        this.hospitalId = hospitalId;
        this.refDate = refDate;
        this.hospitalName = hospitalName;
        this.isShowVacc = isShowVacc;
        this.canAppointmentNext = canAppointmentNext;
        this.cancelType = cancelType;
        this.cancelDesc = cancelDesc;
        this.takeNum = takeNum;
        this.startTime = startTime;
        this.endTime = endTime;
        this.displayTime = displayTime;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAppointmentCode() {
        return appointmentCode;
    }

    public void setAppointmentCode(String appointmentCode) {
        this.appointmentCode = appointmentCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHh() {
        return hh;
    }

    public void setHh(int hh) {
        this.hh = hh;
    }

    public String getQrstr() {
        return qrstr;
    }

    public void setQrstr(String qrstr) {
        this.qrstr = qrstr;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getRefDate() {
        return refDate;
    }

    public void setRefDate(String refDate) {
        this.refDate = refDate;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public int getIsShowVacc() {
        return isShowVacc;
    }

    public void setIsShowVacc(int isShowVacc) {
        this.isShowVacc = isShowVacc;
    }

    public int getCanAppointmentNext() {
        return canAppointmentNext;
    }

    public void setCanAppointmentNext(int canAppointmentNext) {
        this.canAppointmentNext = canAppointmentNext;
    }

    public int getCancelType() {
        return cancelType;
    }

    public void setCancelType(int cancelType) {
        this.cancelType = cancelType;
    }

    public String getCancelDesc() {
        return cancelDesc;
    }

    public void setCancelDesc(String cancelDesc) {
        this.cancelDesc = cancelDesc;
    }

    public String getTakeNum() {
        return takeNum;
    }

    public void setTakeNum(String takeNum) {
        this.takeNum = takeNum;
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

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }
}
