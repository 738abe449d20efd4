/*
 * Response whose payload is a list of ALPayOrderInfo entries.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.ALPayOrderInfo;

import java.util.List;

public class ALPayMyOrderResponse extends JsonResponse<List<ALPayOrderInfo>> {
}
