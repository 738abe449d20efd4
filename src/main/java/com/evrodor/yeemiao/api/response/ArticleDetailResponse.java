/*
 * Bundles everything an article detail view needs: the Article, its category name, related
 * articles, Reply comments and the caller's like and favorite state.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

/**
 * 文章详情响应
 */

@SuppressWarnings("serial")
public class ArticleDetailResponse extends JsonResponse<ArticleDetailResponse.Result> {

	/**
	 * Both boolean flags start as false, the Java field default, until they are set.
	 */
	public static class Result {
		/**
		 * 相关文章
		 */
		public List<Article> relateds;
		/**
		 * 评论列表
		 */
		public List<Reply> comments;
		/**
		 * 文章
		 */
		public Article article;
		/**
		 * 分类名称
		 */
		public String categoryName;
		/**
		 * 是否点赞
		 */
		public boolean isPraised;
		/**
		 * 是否收藏
		 */
		public boolean isFavorited;

	}


}
