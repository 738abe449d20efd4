/*
 * Child event with no fields beyond its type code and child id.
 */
package com.evrodor.yeemiao.event;

/**
 * 宝宝接种信息事件
 */
public class ChildVaccineEvent extends ChildEvent {


    public ChildVaccineEvent(int eventType, long childId) {
        super(eventType, childId);
    }
}
