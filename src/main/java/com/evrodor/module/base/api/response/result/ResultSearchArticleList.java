/*
 * Search result wrapping a list of Article entries under data.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

public class ResultSearchArticleList {
    public List<Article> data;
}
