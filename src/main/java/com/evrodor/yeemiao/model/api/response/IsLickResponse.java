/*
 * Response with an Integer payload, whose values are given in the note inside.
 */
package com.evrodor.yeemiao.model.api.response;

public class IsLickResponse extends JsonResponse<Integer> {
     //0 未点赞  1 已点赞
}
