/*
 * Returns matching Article items in data plus a separate integer total.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

/**
 * 搜索文章响应
 * 
 */

@SuppressWarnings("serial")
public class SearchArticlesResponse extends JsonResponse<SearchArticlesResponse.Result> {

	public static class Result {
		public List<Article> data;
		public int total;

		

	}


}
