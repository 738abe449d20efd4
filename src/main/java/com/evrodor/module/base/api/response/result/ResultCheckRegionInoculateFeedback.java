/*
 * Whether feedback is enabled, and for which region id.
 */
package com.evrodor.module.base.api.response.result;

public class ResultCheckRegionInoculateFeedback {

    /**
     * 反馈是否开通
     */
    public boolean enabled;
    /**
     * 地区id
     */
    public long regionId;

}
