/*
 * Envelope whose data holds just the prepay id as a String.
 */
package com.evrodor.module.base.api.response;

/**
 * WeChat prepay order.
 */
public class WxPrepayResponse extends ApiResponse<WxPrepayResponse.PrepayInfo> {

    public static class PrepayInfo {
        public String prepayId;
    }
}
