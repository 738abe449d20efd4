/*
 * An order awaiting payment, typed on OrderDetailResponse.Order so it shares the detail order's
 * fields and status label. setAsPaid changes only the local status field to PAID and sends
 * nothing. OrderItemVO is the type that OrderDetailResponse.OrderItem extends.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.BaseOrder;

/**
 * An order waiting for payment; the same order the detail screen shows.
 */
public class PaymentOrderResponse extends ApiResponse<PaymentOrderResponse.OrderVO> {

    public static class OrderVO extends OrderDetailResponse.Order {
        private static final long serialVersionUID = 1L;

        public void setAsPaid() {
            status = BaseOrder.PAID;
        }
    }

    public static class OrderItemVO extends BaseOrder.VaccineGoodsItem {
        private static final long serialVersionUID = 1L;
    }
}
