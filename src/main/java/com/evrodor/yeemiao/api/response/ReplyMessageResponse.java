/*
 * A response typed with itself as its JsonResponse parameter, carrying a list of ReplyMessage
 * entries plus a maxCount value.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.yeemiao.vo.ReplyMessage;

import java.util.List;

/**
 * 回复留言的返回
 *
 */
public class ReplyMessageResponse extends JsonResponse<ReplyMessageResponse>{

	public List<ReplyMessage> messageList;
	
	public long maxCount;
}
