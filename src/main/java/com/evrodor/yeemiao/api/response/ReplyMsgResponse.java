package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.ReplyMsg;

import java.util.List;

/**
 * 接收到的回复消息
 */
@SuppressWarnings("serial")
public class ReplyMsgResponse extends JsonResponse<List<ReplyMsg>> {
}
