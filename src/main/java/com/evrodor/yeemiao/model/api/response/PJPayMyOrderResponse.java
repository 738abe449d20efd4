/*
 * Response whose payload is a list of PJPayOrderInfo entries.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

import java.util.List;

public class PJPayMyOrderResponse extends JsonResponse<List<PJPayOrderInfo>>{
}
