package com.evrodor.yeemiao.api.response;

/**
 * 发起支付订单信息
 * 
 */

@SuppressWarnings("serial")
public class CreateChargeResponse extends JsonResponse<CreateChargeResponse.CreateCharges>{
    
    /**
     * Payment charge data.
     */
    public static class CreateCharges{
        public String charge;//ping++的charge
    }

}
