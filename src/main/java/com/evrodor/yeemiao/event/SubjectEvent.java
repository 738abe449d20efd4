/*
 * Event subclass that carries only a type code for topic actions.
 */
package com.evrodor.yeemiao.event;

/**
 * 专题事件
 */
public class SubjectEvent extends Event {
    public SubjectEvent(int eventType) {
        super(eventType);
    }
}
