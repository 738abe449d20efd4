/*
 * Activity flag, activity URL and the hospital id they belong to.
 */
package com.evrodor.module.base.model.vo;

public class AppointmentLuckDraw {

    public boolean activityFlag;

    public String activityUrl;

    public Long hospitalId;

}
