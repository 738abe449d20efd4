/*
 * Pairs an image token string with its domain string.
 */
package com.evrodor.module.base.api.response.result;

public class ResultImageToken {
    public String token;
    public String domain;

}
