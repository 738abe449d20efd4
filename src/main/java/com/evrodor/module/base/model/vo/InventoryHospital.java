/*
 * Hospital summary with id, name, coordinates and an appointment-support flag.
 */
package com.evrodor.module.base.model.vo;

public class InventoryHospital {
    // 医院id
    public Long hospitalId;
    // 医院名字
    public String hospitalName;
    public double lat;
    public double lng;
    // 是否支持预约
    public int isAppointment;
}
