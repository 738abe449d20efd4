package com.evrodor.module.base.api.response;

/**
 * Reply to a cancelled refund; data above 0 means it was cancelled.
 */
public class CancelRefundResponse extends ApiResponse<Integer> {
}
