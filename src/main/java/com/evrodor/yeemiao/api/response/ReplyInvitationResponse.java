/*
 * Returns a single boxed Long as the response payload.
 */
package com.evrodor.yeemiao.api.response;

public class ReplyInvitationResponse extends JsonResponse<Long> {

}
