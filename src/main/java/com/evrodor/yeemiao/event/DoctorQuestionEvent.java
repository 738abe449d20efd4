/*
 * Event subclass that carries only a type code, with no payload.
 */
package com.evrodor.yeemiao.event;

/**
 * 问医生问题操作事件
 */
public class DoctorQuestionEvent extends Event {


    public DoctorQuestionEvent(int eventType) {
        super(eventType);
    }
}
