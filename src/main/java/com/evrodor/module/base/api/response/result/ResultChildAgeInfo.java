/*
 * Plain holder that pairs a child id with that child's ages text.
 */
package com.evrodor.module.base.api.response.result;

public class ResultChildAgeInfo {
    public long childId;

    public String ages;
}
