package com.evrodor.module.base.model.event;

/**
 * Event with a type and optional data (a record, a reply, an id...).
 */
public class EventMessage {
    public int type;
    public Object data;

    public EventMessage(int type) {
        this.type = type;
    }

    public EventMessage(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
