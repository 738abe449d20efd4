package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

/**
 * 文章列表响应
 * 
 */

@SuppressWarnings("serial")
public class ArticleListResponse extends JsonResponse<List<Article>> {

}
