/*
 * Plain holder pairing a vaccine code with its name, both public mutable fields.
 */
package com.evrodor.module.base.model.vo;

public class AppointmentVaccine {
    public String vaccCode;
    public String vaccName;

    public AppointmentVaccine(String vaccCode, String vaccName) {
        this.vaccCode = vaccCode;
        this.vaccName = vaccName;
    }
}
