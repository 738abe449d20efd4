/*
 * Returns article comments as a list of Reply objects, with the total count held in a separate
 * field.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

/**
 * 文章评论列表响应
 */

@SuppressWarnings("serial")
public class ArticleCommentListResponse extends JsonResponse<ArticleCommentListResponse.Result> {

	public static class Result {
		/**
		 * 评论总数
		 */
		public int total;
		/**
		 * 评论列表
		 */
		public List<Reply> comments;

	}


}
