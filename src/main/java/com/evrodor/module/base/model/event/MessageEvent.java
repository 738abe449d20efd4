package com.evrodor.module.base.model.event;

/**
 * Event with a type and optional data (a reply, an id...).
 */
public class MessageEvent {
    public int type;
    public Object data;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
