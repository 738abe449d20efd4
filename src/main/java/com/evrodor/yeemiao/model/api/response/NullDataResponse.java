/*
 * The payload type is Void, so the payload value can only be null.
 */
package com.evrodor.yeemiao.model.api.response;

public class NullDataResponse extends JsonResponse<Void> {
}
