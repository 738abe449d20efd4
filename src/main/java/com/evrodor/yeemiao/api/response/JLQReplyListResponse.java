package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

/**
 * 晒娃圈回复列表
 * 
 */

@SuppressWarnings("serial")
public class JLQReplyListResponse extends JsonResponse<List<Reply>> {

}
