/*
 * Response whose payload is a list of Reply records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

public class JLQReplyListResponse extends JsonResponse<List<Reply>> {
}
