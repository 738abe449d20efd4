/*
 * Data has a single field, id, declared as a boxed Long rather than a long.
 */
package com.evrodor.module.base.api.response;

/**
 * Reply to a payment application; data holds the new order's id.
 */
public class PayApplyResponse extends ApiResponse<PayApplyResponse.Data> {

    public static class Data {
        public Long id;
    }
}
