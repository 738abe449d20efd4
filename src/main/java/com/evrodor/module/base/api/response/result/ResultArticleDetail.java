/*
 * Article detail with category, like and favourite flags, and a list of related articles of the
 * same Article type.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

public class ResultArticleDetail {
    public Article article;
    public String categoryName;
    /**
     * 是否已经点赞
     */
    public boolean isPraised;
    /**
     * 是否已经收藏
     */
    public boolean isFavorited;
    /**
     * 相关咨询
     */
    public List<Article> relateds;

}
