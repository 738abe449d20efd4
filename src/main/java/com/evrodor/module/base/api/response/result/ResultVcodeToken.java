/*
 * Holds a single vcodeToken string.
 */
package com.evrodor.module.base.api.response.result;

public class ResultVcodeToken {
    public String vcodeToken;
}
