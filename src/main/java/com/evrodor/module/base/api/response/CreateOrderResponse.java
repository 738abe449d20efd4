package com.evrodor.module.base.api.response;

/**
 * Reply to a created order; data is the order number.
 */
public class CreateOrderResponse extends ApiResponse<String> {
}
