package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.Token;

/**
 * Login by verification code; data carries the new token.
 */
public class VerifyLoginResponse extends ApiResponse<Token> {
}
