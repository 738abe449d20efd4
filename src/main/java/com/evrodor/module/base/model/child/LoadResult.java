/*
 * Bundles a child's id with four flags, all false at creation, that a load raises as each part of
 * that child's data arrives.
 */
package com.evrodor.module.base.model.child;

/**
 * What a vaccination-data load of one child (NextPlanLoader) brought: each flag is true when that
 * part loaded.
 */
public class LoadResult {

    public Long childId;
    public boolean historyDone = false;
    public boolean nextPlanDone = false;
    public boolean hospitalDone = false;
    public boolean appointmentDone = false;

    LoadResult(Long childId) {
        this.childId = childId;
    }
}
