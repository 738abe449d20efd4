/*
 * Reply envelope of one order typed on BaseOrder's plain goods item rather than the payment item
 * subclass.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.BaseOrder;

/**
 * One order.
 */
public class OrderResponse extends ApiResponse<OrderResponse.Order> {

    public static class Order extends BaseOrder<BaseOrder.VaccineGoodsItem> {
        private static final long serialVersionUID = 1L;
    }
}
