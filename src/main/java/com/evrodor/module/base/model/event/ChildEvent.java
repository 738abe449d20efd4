package com.evrodor.module.base.model.event;

/**
 * Event about one child (3001: a child or its record was added).
 */
public class ChildEvent {
    public int type;
    public Long childId;

    public ChildEvent(int type, Long childId) {
        this.type = type;
        this.childId = childId;
    }
}
