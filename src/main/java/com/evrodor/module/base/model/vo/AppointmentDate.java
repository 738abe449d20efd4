/*
 * Serializable record of one date, its bookable flag, a reference string and its available hours.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * 获取体验可预约时间 实体
 */
public class AppointmentDate implements Serializable {

    public String date;

    public boolean appointmentFlag;

    public String refstr;

    public String availableHours;

}
