/*
 * Counts arrive as ints; isExpirePointShow is set on its own and is not computed from
 * pointToBeExpired or expireDate.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * The user's points: total, pending, and those about to expire.
 */
public class PointsInfo implements Serializable {
    public int pointTotal;
    public int pendingPoint;
    public int pointToBeExpired;
    /**
     * yyyy-MM-dd
     */
    public String expireDate;
    public boolean isExpirePointShow;
}
