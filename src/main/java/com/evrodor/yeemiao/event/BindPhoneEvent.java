/*
 * Event subclass that carries only a type code and no payload.
 */
package com.evrodor.yeemiao.event;

public class BindPhoneEvent extends Event {
    public BindPhoneEvent(int eventType) {
        super(eventType);
    }
}
