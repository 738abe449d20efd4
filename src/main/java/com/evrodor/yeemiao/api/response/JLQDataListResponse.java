package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.JLQContentData;

import java.util.List;

/**
 * 晒娃圈列表
 * 
 */

@SuppressWarnings("serial")
public class JLQDataListResponse extends JsonResponse<List<JLQContentData>> {
	
}
