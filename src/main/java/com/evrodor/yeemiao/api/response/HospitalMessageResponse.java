/*
 * A response typed with itself as its JsonResponse parameter, carrying a public list of
 * HospitalMessage entries.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.yeemiao.vo.HospitalMessage;

import java.util.List;

/**
 * 提交留言的返回
 *
 */
public class HospitalMessageResponse extends JsonResponse<HospitalMessageResponse>{

	public List<HospitalMessage> messageList;
}
