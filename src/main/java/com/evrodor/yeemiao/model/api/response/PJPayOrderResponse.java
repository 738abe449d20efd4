package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.PJPayOrderInfo;

/**
 * A single payment order.
 */
public class PJPayOrderResponse extends JsonResponse<PJPayOrderInfo> {
}
