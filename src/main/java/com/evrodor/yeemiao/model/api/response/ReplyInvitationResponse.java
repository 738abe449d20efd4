/*
 * Response whose payload is a single Long value.
 */
package com.evrodor.yeemiao.model.api.response;

public class ReplyInvitationResponse extends JsonResponse<Long> {
}
