/*
 * Holds a single reset-password token string.
 */
package com.evrodor.module.base.api.response.result;

public class ResultRestPassToken {
    public String resetPasswordToken;
}
