/*
 * Vaccine tips plus the link and text of a guide.
 */
package com.evrodor.module.base.model.vo;

public class AppointmentVaccineGuide {

    public String vaccineTips;

    public String guideUrl;

    public String guideText;
}
