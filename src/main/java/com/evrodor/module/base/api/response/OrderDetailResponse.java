/*
 * Reply envelope of one order whose goods are OrderItem. PaymentOrderResponse.OrderVO extends this
 * Order, so any change to Order or its status label also reaches the payment reply.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.BaseOrder;

/**
 * One vaccine payment order with its goods.
 */
public class OrderDetailResponse extends ApiResponse<OrderDetailResponse.Order> {

    public static class Order extends BaseOrder<OrderItem> {
        private static final long serialVersionUID = 1L;

        public String getStatusLabel() {
            return getPaymentStatusLabel();
        }
    }

    public static class OrderItem extends PaymentOrderResponse.OrderItemVO {
        private static final long serialVersionUID = 1L;
    }
}
