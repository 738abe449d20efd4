/*
 * Request body for logging one vaccine across a group, identified by class type and id, with
 * minimum month and day values and a fee type.
 */
package com.evrodor.module.base.api.request;

/**
 * 群体接种日志请求对象
 */
public class RequestMultipleInoculateLog {
    public String vccId;
    public String vccName;
    public String inoculateTime;
    public int clsType;
    public String clsId;
    public int minMonth;
    public int minDay;
    public int feeType;

    public RequestMultipleInoculateLog(String vccId, String vccName, String inoculateTime, int clsType, String clsId, int minMonth, int minDay, int feeType) {
        this.vccId = vccId;
        this.vccName = vccName;
        this.inoculateTime = inoculateTime;
        this.clsType = clsType;
        this.clsId = clsId;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.feeType = feeType;
    }

    /**
     * Same as the full constructor but without a time: inoculateTime stays null, so this form
     * suits requests where no time is known yet.
     */
    public RequestMultipleInoculateLog(String vccId, String vccName, int clsType, String clsId, int minMonth, int minDay, int feeType) {
        this.vccId = vccId;
        this.vccName = vccName;
        this.clsType = clsType;
        this.clsId = clsId;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.feeType = feeType;
    }
}
