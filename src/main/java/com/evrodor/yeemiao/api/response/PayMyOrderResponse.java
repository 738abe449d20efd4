package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

import java.util.List;

/**
 * 订单列表
 */

@SuppressWarnings("serial")
public class PayMyOrderResponse extends JsonResponse<List<PJPayOrderInfo>> {

}
