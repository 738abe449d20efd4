/*
 * Child event with a public appointment id that stays -1 unless a caller sets it.
 */
package com.evrodor.yeemiao.event;

/**
 * 宝宝预约事件
 */
public class ChildAppointmentEvent extends ChildEvent {

    public long appointmentId = -1;

    public ChildAppointmentEvent(int eventType, long childId) {
        super(eventType, childId);
    }

}
