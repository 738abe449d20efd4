/*
 * Response whose payload is a single PJPayOrderInfo record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

public class PJPayOrderResponse extends JsonResponse<PJPayOrderInfo> {
}
