package com.evrodor.module.base.api.response;

import com.evrodor.module.base.api.response.result.ResultJLQReplyList;

/**
 * One page of replies to a post, with the pinned ones.
 */
public class ReplyListResponse extends ApiResponse<ResultJLQReplyList> {
}
