/*
 * ChargeData holds the whole charge as one String; nothing in this class parses it.
 */
package com.evrodor.module.base.api.response;

/**
 * A payment charge to hand to the payment SDK.
 */
public class PaymentChargeResponse extends ApiResponse<PaymentChargeResponse.ChargeData> {

    public static class ChargeData {
        public String charge;
    }
}
