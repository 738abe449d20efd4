/*
 * Returns the created order's ids as boxed Longs, and any of them can be null.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

/**
 * 预约九价疫苗返回
 */
@SuppressWarnings("serial")
public class PayApplyOrderResponse extends JsonResponse<PayApplyOrderResponse.PayApplyOrder> {

    /**
     * This is a non-static inner class, so each instance needs an enclosing PayApplyOrderResponse.
     */
    public class PayApplyOrder {
        public Long id;
        public Long userId;
        public Long childId;
        public Long hospitalId;
    }

}
