/*
 * Pairs a child id with a flag telling whether it synced.
 */
package com.evrodor.module.base.model.child;

public class ChildCareState {
    public boolean synced = false;
    public Long childId;

    ChildCareState(Long childId) {
        this.childId = childId;
    }
}
