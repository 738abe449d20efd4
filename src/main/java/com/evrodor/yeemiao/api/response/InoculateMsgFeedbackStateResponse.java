/*
 * Returns the feedback state as a field on the response itself, starting at 0.
 */
package com.evrodor.yeemiao.api.response;

public class InoculateMsgFeedbackStateResponse extends JsonResponse<InoculateMsgFeedbackStateResponse> {

    public int feedbackState = 0;// 接口说明状态 0 未接种 1 接种中

}
