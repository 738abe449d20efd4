/*
 * Response whose payload is a list of DBArticleCategory records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBArticleCategory;

import java.util.List;

public class ArticleCategoryResponse extends JsonResponse<List<DBArticleCategory>> {
}
