package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

/**
 * 订单详情
 */

@SuppressWarnings("serial")
public class PayOrderResponse extends JsonResponse<PJPayOrderInfo> {

}
