package com.evrodor.module.base.api.response.result;

/**
 * 地区客服url
 */
public class ResultOnlineCustomerServiceUrl {
    /**
     * 客服url
     */
    public String customerServiceUrl;
}
