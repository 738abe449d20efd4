package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBArticleCategory;

import java.util.List;

/**
 * 文章分类列表响应
 */

@SuppressWarnings("serial")
public class ArticleCategoryResponse extends JsonResponse<List<DBArticleCategory>> {

	

}
