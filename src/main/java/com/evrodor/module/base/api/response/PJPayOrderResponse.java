/*
 * A single PJ pay order, the reply of the lookup by order number.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

public class PJPayOrderResponse extends ApiResponse<PJPayOrderInfo> {
}
