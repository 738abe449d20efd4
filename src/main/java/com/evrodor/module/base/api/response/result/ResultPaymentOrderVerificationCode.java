/*
 * Pairs a verification code string with the order number it belongs to.
 */
package com.evrodor.module.base.api.response.result;

public class ResultPaymentOrderVerificationCode {
    public String code;
    public String orderNo;
}
