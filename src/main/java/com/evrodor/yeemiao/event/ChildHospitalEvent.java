/*
 * Child event with no fields beyond its type code and child id.
 */
package com.evrodor.yeemiao.event;

/**
 * 宝宝预约医院信息事件
 */

public class ChildHospitalEvent extends ChildEvent {


    public ChildHospitalEvent(int eventType, long childId) {
        super(eventType, childId);
    }
}
