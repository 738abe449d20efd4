/*
 * Response whose data is a Token; TokenInterceptor reads its token field after a renewal call.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.Token;

public class TokenResponse extends ApiResponse<Token> {
}
