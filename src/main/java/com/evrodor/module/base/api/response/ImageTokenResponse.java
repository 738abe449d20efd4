/*
 * API response holding an image token string and a domain string.
 */
package com.evrodor.module.base.api.response;

public class ImageTokenResponse extends ApiResponse<ImageTokenResponse> {

    public String token;
    public String domain;

}
