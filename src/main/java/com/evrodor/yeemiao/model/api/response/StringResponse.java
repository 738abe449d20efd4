/*
 * Response whose payload is a single String value.
 */
package com.evrodor.yeemiao.model.api.response;

public class StringResponse extends JsonResponse<String> {
}
