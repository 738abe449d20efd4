/*
 * Returns a single boxed Integer as the response payload.
 */
package com.evrodor.yeemiao.api.response;

public class IsLickResponse extends JsonResponse<Integer> {

}
