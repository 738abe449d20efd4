/*
 * Abstract base that pairs an event type code with the id of the child it concerns, which
 * getChildId returns.
 */
package com.evrodor.yeemiao.event;

/**
 * 宝宝事件
 */
public abstract class ChildEvent extends Event {

    protected long childId;

    public ChildEvent(int eventType, long id) {
        super(eventType);
        this.childId = id;
    }

    public long getChildId() {
        return childId;
    }

}
