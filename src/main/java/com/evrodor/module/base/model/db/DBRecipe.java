/*
 * Serializable holder for a recipe's id, title, image URL and content, filled in one constructor
 * call or through setters; nothing is validated, so empty or null strings are kept as they are.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 食谱-数据库实体
 */
public class DBRecipe implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String title;
    protected String imgUrl;
    protected String content;

    /**
     * title, imgUrl and content are all String and must be passed in that order; a swap compiles
     * silently.
     */
    public DBRecipe(Long id, String title, String imgUrl, String content) {
        this.id = id;
        this.title = title;
        this.imgUrl = imgUrl;
        this.content = content;
    }

    public DBRecipe() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
