/*
 * The payload type is this class itself, which carries the domain and token fields.
 */
package com.evrodor.yeemiao.model.api.response;

public class ImageTokenResponse extends JsonResponse<ImageTokenResponse> {

    // 域名
    public String domain;

    // token
    public String token;

}
