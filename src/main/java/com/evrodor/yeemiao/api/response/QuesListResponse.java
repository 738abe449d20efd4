/*
 * Returns the question list as QuesContentData items held in objList inside Result.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.QuesContentData;

import java.util.List;

/**
 * 问答列表响应
 * 
 */
@SuppressWarnings("serial")
public class QuesListResponse extends JsonResponse<QuesListResponse.Result> {

	public static class Result {
		/**
		 * 问答列表
		 */
		public List<QuesContentData> objList;

		

	}

}
