/*
 * Registration result: a token string and a boxed user id.
 */
package com.evrodor.module.base.api.response.result;

public class ResultRegister {
    public String token;
    public Long userId;
}
