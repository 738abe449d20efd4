/*
 * A list of PJ pay orders, each held as a PJPayOrderInfo.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

import java.util.List;

public class PJPayOrderListResponse extends ApiResponse<List<PJPayOrderInfo>> {
}
