/*
 * A JsonResponse whose data is a list of PaymentVO, each carrying one opaque secret string.
 */
package com.evrodor.yeemiao.model.api.response;

import java.util.List;

/**
 * The Alipay payment settings: each entry holds them encrypted (ALPayOrderActivity decrypts the
 * first one with AESScryptor into an ALPay).
 */
public class ALPaymentResponse extends JsonResponse<List<ALPaymentResponse.PaymentVO>> {

    public static class PaymentVO {

        /**
         * Gson fills this private field from the JSON field of the same name; it stays null when
         * the reply lacks it.
         */
        private String secret;

        public String getSecret() {
            return secret;
        }
    }
}
