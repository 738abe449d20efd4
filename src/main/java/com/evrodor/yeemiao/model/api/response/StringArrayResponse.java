/*
 * Response whose payload is a String array.
 */
package com.evrodor.yeemiao.model.api.response;

public class StringArrayResponse extends JsonResponse<String[]> {
}
