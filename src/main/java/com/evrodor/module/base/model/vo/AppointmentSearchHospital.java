/*
 * Hospital entry from an appointment search. It holds identity, address, coordinates, region,
 * source type, working days and a nested setting with an integer switch.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBWorkDay;

import java.util.List;

public class AppointmentSearchHospital {

    public long id;

    public String name;

    public String code;

    public String address;

    public Setting setting;

    public Long regionId;

    public int sourceType;

    public double lat;

    public double lng;

    public List<DBWorkDay> workingDays;


    public static class Setting {

        public int isSwitch;

    }
}
