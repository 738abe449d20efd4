/*
 * Carries one token string in a public field, with no behavior.
 */
package com.evrodor.module.base.model.vo;

public class Token {
    public String token;
}
