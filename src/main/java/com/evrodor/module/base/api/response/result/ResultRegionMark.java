/*
 * Associates a region id with a string mark label.
 */
package com.evrodor.module.base.api.response.result;

public class ResultRegionMark {
    public long regionId;
    /**
     * 标签 1 用户低积分端邀
     */
    public String mark;
}
