/*
 * Returns a list of recommended Article items plus one separate remind Article.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

/**
 * 功课推荐数据响应
 * 
 */

@SuppressWarnings("serial")
public class LessonsIndexDataResponse extends JsonResponse<LessonsIndexDataResponse.Result> {

	public static class Result {
		public List<Article> recommends;
		public Article remind;
		
	}


}
