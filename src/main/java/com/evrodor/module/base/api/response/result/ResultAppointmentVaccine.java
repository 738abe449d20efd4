/*
 * Holds one vaccine entry for an appointment: its id, name, description, flags and minimum month.
 */
package com.evrodor.module.base.api.response.result;

public class ResultAppointmentVaccine {
    //疫苗Id
    public String vccId;
    //疫苗名称
    public String vccName;
    //接种说明
    public String descr;
    public int clsType;
    public int isRecommend;
    //在多少月份可接种
    public int minMonth;

    /**
     * Nullable, unlike the int fields, so a missing status stays null rather than 0.
     */
    public Integer status;
}
