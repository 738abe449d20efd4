/*
 * Base for every event in this package: a numeric type code plus an untyped payload, which stays
 * null when the one-argument constructor is used.
 */
package com.evrodor.yeemiao.event;

/**
 * 事件基类
 */
public abstract class Event {
    /**
     * Shared action codes 1 to 3; several subclasses define their own codes in the same number
     * space.
     */
    public static final int EVENT_ADD = 1;
    public static final int EVENT_UPDATE = 2;
    public static final int EVENT_DELETE = 3;

    public int type;
    public Object data;


    public Event(int type) {
        this.type = type;
    }

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
