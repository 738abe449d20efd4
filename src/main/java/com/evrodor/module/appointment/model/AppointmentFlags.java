/*
 * Holds an integer code and its message; each constant is a single bit, e.g. FLAG_BIT_4 is 1 << 4
 * = 16 and FLAG_BIT_12 is 1 << 12 = 4096.
 */
package com.evrodor.module.appointment.model;

public class AppointmentFlags {

    public final static Integer FLAG_BIT_0 = 1;
    public final static Integer FLAG_BIT_4 = 16;
    public final static Integer FLAG_BIT_8 = 256;
    public final static Integer FLAG_BIT_12 = 4096;

    public Integer code;
    public String message;

    public AppointmentFlags(Integer bitCode, String msg) {
        this.code = bitCode;
        this.message = msg;
    }

}
