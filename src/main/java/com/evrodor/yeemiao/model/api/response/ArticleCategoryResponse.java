package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBArticleCategory;

import java.util.List;

/**
 * List of article category entities.
 */
public class ArticleCategoryResponse extends JsonResponse<List<DBArticleCategory>> {
}
