/*
 * Payment type result holding a code string and a secret string.
 */
package com.evrodor.module.base.api.response.result;

public class ResultPaymentType {
    public String code;
    public String secret;
}
