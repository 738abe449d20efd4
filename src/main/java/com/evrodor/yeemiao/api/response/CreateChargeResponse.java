/*
 * Returns a payment charge as one string inside CreateCharges, built on the model package's
 * JsonResponse.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

/**
 * 发起支付订单信息
 * 
 */

@SuppressWarnings("serial")
public class CreateChargeResponse extends JsonResponse<CreateChargeResponse.CreateCharges>{
    
    public static class CreateCharges{
        public String charge;//ping++的charge
    }

}
