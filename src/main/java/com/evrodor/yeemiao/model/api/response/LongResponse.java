/*
 * Response whose payload is a single Long value.
 */
package com.evrodor.yeemiao.model.api.response;

public class LongResponse extends JsonResponse<Long> {
}
