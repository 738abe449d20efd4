package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

/**
 * The payment order that an application produced.
 */
public class PayVoucherResponse extends ApiResponse<PJPayOrderInfo> {
}
