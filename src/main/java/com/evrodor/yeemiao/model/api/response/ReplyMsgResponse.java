/*
 * Response whose payload is a list of ReplyMsg entries.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.ReplyMsg;

import java.util.List;

public class ReplyMsgResponse extends JsonResponse<List<ReplyMsg>> {
}
