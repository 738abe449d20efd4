/*
 * The data's single field is also named code, but it is distinct from the envelope's own result
 * code.
 */
package com.evrodor.module.base.api.response;

/**
 * The verification code of a paid order.
 */
public class VerificationCodeResponse extends ApiResponse<VerificationCodeResponse.VerificationCode> {

    public static class VerificationCode {
        public String code;
    }
}
