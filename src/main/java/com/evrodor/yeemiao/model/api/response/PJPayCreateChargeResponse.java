/*
 * Response whose CreateCharges result holds a single charge string.
 */
package com.evrodor.yeemiao.model.api.response;

public class PJPayCreateChargeResponse extends JsonResponse<PJPayCreateChargeResponse.CreateCharges> {

    public static class CreateCharges{
        public String charge;
    }
}
