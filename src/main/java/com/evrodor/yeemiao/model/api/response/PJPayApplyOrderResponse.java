/*
 * Response carrying an order id plus child, hospital and user ids.
 */
package com.evrodor.yeemiao.model.api.response;

public class PJPayApplyOrderResponse extends JsonResponse<PJPayApplyOrderResponse.PayApplyOrder> {
    public class PayApplyOrder{
        /**
         * All four ids are boxed Long, so a value that was never set is null rather than 0.
         */
        public Long id;
        public Long childId;
        public Long hospitalId;
        public Long userId;
    }
}
