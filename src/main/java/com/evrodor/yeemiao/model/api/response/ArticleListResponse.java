/*
 * Response whose payload is a list of Article records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

public class ArticleListResponse extends JsonResponse<List<Article>> {
}
