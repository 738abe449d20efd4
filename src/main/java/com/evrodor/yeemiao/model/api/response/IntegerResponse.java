/*
 * Response whose payload is a single Integer value.
 */
package com.evrodor.yeemiao.model.api.response;

public class IntegerResponse extends JsonResponse<Integer> {

}
