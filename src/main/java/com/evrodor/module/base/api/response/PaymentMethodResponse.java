/*
 * Lists the payment methods on offer. Each method's code can be read directly or through getCode.
 * Its secret String is kept as received, with nothing here reading it.
 */
package com.evrodor.module.base.api.response;

import java.util.List;

/**
 * The payment methods on offer.
 */
public class PaymentMethodResponse extends ApiResponse<List<PaymentMethodResponse.PaymentMethod>> {

    public static class PaymentMethod {
        public String code;
        /**
         * Encrypted account settings of the method.
         */
        public String secret;

        public String getCode() {
            return code;
        }
    }
}
