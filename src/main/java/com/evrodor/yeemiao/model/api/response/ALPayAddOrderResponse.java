/*
 * Response whose JsonResponse payload is a single String value.
 */
package com.evrodor.yeemiao.model.api.response;

public class ALPayAddOrderResponse extends JsonResponse<String> {
}
