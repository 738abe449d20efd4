/*
 * Current appointment count and its limit, as two integers.
 */
package com.evrodor.module.base.api.response.result;

public class ResultChildAppointmentCount {
    public int appointmentCount;
    public int limitAppointmentCount;
}
