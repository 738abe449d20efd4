/*
 * Holds one institution's feature switches under hospitalId, as a plain serializable holder with a
 * getter and setter per field. Ten switches are int codes and one, isShowNum, is a boolean, so
 * callers compare the ints against their own codes but read isShowNum directly. An instance is
 * built in one step through the full constructor, or empty and then filled through setters.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBHospitalSetting implements Serializable {
    /**
     * Fixed serialization id; changing it stops previously serialized instances from being read
     * back into this class.
     */
    private static final long serialVersionUID = -9135161847368563280L;
    /**
     * A boxed Long, so it can be null, and it is null after the no-arg constructor.
     */
    private Long hospitalId;//机构ID
    /**
     * The int switches start at 0 after the no-arg constructor; nothing here limits them to 0 or
     * 1, so any int is kept as given.
     */
    private int isAppoint;//是否支持预约
    private int isDigital;//是否数字化
    private int isPayment;//是否支持自费和或进口
    private int isSwitch;//是否支持切换免费
    private int isVccInventory;//是否需要提供疫苗库存
    private int isSelectedVacc;//是否支持意向疫苗选择
    private int opInfoConsent;//是否支持知情同意书签署
    private int opDigitalclinic;//是否开通数字化门诊
    private int displayVaccStatus;//是否显示接种状态统计
    /**
     * Unlike the switches above, this is a primitive boolean and starts false.
     */
    private boolean isShowNum;//是否显示补贴剩余次数

    /**
     * Leaves every field at its Java default (null id, 0 switches, false isShowNum) until setters
     * are called.
     */
    public DBHospitalSetting() {
    }

    /**
     * Arguments are positional and most share the int type, so swapping two switches compiles
     * without error; keep the order in step with the field list.
     */
    public DBHospitalSetting(Long hospitalId, int isAppoint, int isDigital, int isPayment, int isSwitch, int isVccInventory, int isSelectedVacc, int opInfoConsent, int opDigitalclinic, int displayVaccStatus, boolean isShowNum) {
        this.hospitalId = hospitalId;
        this.isAppoint = isAppoint;
        this.isDigital = isDigital;
        this.isPayment = isPayment;
        this.isSwitch = isSwitch;
        this.isVccInventory = isVccInventory;
        this.isSelectedVacc = isSelectedVacc;
        this.opInfoConsent = opInfoConsent;
        this.opDigitalclinic = opDigitalclinic;
        this.displayVaccStatus = displayVaccStatus;
        this.isShowNum = isShowNum;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getIsAppoint() {
        return isAppoint;
    }

    public void setIsAppoint(int isAppoint) {
        this.isAppoint = isAppoint;
    }

    public int getIsDigital() {
        return isDigital;
    }

    public void setIsDigital(int isDigital) {
        this.isDigital = isDigital;
    }

    public int getIsPayment() {
        return isPayment;
    }

    public void setIsPayment(int isPayment) {
        this.isPayment = isPayment;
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

    public int getIsSelectedVacc() {
        return isSelectedVacc;
    }

    public void setIsSelectedVacc(int isSelectedVacc) {
        this.isSelectedVacc = isSelectedVacc;
    }

    public int getOpInfoConsent() {
        return opInfoConsent;
    }

    public void setOpInfoConsent(int opInfoConsent) {
        this.opInfoConsent = opInfoConsent;
    }

    public int getOpDigitalclinic() {
        return opDigitalclinic;
    }

    public void setOpDigitalclinic(int opDigitalclinic) {
        this.opDigitalclinic = opDigitalclinic;
    }

    public int getDisplayVaccStatus() {
        return displayVaccStatus;
    }

    public void setDisplayVaccStatus(int displayVaccStatus) {
        this.displayVaccStatus = displayVaccStatus;
    }

    /**
     * The accessor pair for the boolean is getIsShowNum/setIsShowNum, not an is-prefixed getter,
     * so callers must use these names.
     */
    public boolean getIsShowNum() {
        return isShowNum;
    }

    public void setIsShowNum(boolean showNum) {
        isShowNum = showNum;
    }
}
