/*
 * Plain data holder pairing an account token with an int isSetPwd flag.
 */
package com.evrodor.module.base.api.response.result;

public class ResultSingleAccount{

    public String token;
    public int isSetPwd;
}
