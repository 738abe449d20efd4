/*
 * Holds one favorited article as a plain serializable record: a local id, the article's own string
 * id, the text and image fields shown for it, and the time it was favorited. The constructor and
 * setters copy these in without checks.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 收藏的文章-数据库实体
 */
public class DBArticleFavorite implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local row id, kept apart from articleId, which is a String; a record made with the
     * no-argument constructor has both null.
     */
    protected Long id;
    protected String articleId;
    protected String title;
    protected String summary;
    protected String imgUrl;
    protected String detailUrl;
    /**
     * Kept as a String, so the class neither parses nor orders times; any format check or
     * comparison happens in the code that reads it.
     */
    protected String favoriteTime;

    public DBArticleFavorite(Long id, String articleId, String title, String summary, String imgUrl, String detailUrl, String favoriteTime) {
        this.id = id;
        this.articleId = articleId;
        this.title = title;
        this.summary = summary;
        this.imgUrl = imgUrl;
        this.detailUrl = detailUrl;
        this.favoriteTime = favoriteTime;
    }

    public DBArticleFavorite() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getFavoriteTime() {
        return favoriteTime;
    }

    public void setFavoriteTime(String favoriteTime) {
        this.favoriteTime = favoriteTime;
    }

}
