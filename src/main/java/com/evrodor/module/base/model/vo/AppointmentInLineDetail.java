/*
 * A time and a count; isNumIsEmpty reports whether the count still holds its -1 default.
 */
package com.evrodor.module.base.model.vo;

public class AppointmentInLineDetail {

    public String time;

    private int num = -1;

    public boolean isNumIsEmpty() {
        return num == -1;
    }

    public int getNum() {
        return num;
    }
}
