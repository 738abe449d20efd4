/*
 * Mutable wrapper that carries a single child id as a long.
 */
package com.evrodor.module.child.model;

public class ChildIdHolder {

    public long childId;

    public ChildIdHolder(long childId) {
        this.childId = childId;
    }
}
