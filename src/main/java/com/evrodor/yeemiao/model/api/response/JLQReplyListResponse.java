package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.Reply;

import java.util.List;

/**
 * A list of replies.
 */
public class JLQReplyListResponse extends JsonResponse<List<Reply>> {
}
