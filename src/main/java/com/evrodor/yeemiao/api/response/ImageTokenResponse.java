/*
 * Carries an upload token and its domain directly on the response object.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 七牛Token
 * 
 */
@SuppressWarnings("serial")
public class ImageTokenResponse extends JsonResponse<ImageTokenResponse>{

    public String token;
    public String domain;

}
