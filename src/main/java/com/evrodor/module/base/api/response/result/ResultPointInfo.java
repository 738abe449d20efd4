package com.evrodor.module.base.api.response.result;

/**
 * Holds the point total, the points about to expire, their expiry date and a display flag.
 */
public class ResultPointInfo {

    public int pointTotal;

    public int pointToBeExpired;

    public String expireDate;

    public boolean isExpirePointShow;
}
