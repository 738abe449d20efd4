/*
 * Holds a single register token string.
 */
package com.evrodor.module.base.api.response.result;

public class ResultRegisterToken {
    public String registerToken;
}
