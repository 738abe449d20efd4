/*
 * The payload type is this class itself, and feedbackState starts at 0.
 */
package com.evrodor.yeemiao.model.api.response;

public class InoculateMsgFeedbackStateResponse extends JsonResponse<InoculateMsgFeedbackStateResponse> {
    // 是否有反馈信息 1  有 0 无
    public int feedbackState = 0;
}
