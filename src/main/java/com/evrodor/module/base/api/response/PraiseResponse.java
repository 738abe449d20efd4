package com.evrodor.module.base.api.response;

import com.evrodor.module.base.api.response.result.ResultFlag;

/**
 * Whether the user praised a post: flag 1 means yes.
 */
public class PraiseResponse extends ApiResponse<ResultFlag> {
}
