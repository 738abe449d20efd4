/*
 * Holds one activity row as plain fields with getters and setters and no logic. The nine-argument
 * constructor fills every stored column in declaration order, and the empty one leaves ints at 0
 * and references at null. It is Serializable with serialVersionUID fixed at 1, so serialized
 * copies stay readable while the UID is unchanged.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 活动/专题-数据库实体
 */
public class DBActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Long, so it can be null, unlike the int fields, which read 0 when unset.
     */
    protected Long id;
    protected String articleId;
    protected String title;
    protected String summary;
    protected String imgUrl;
    /**
     * statusCode and statusText are kept separately; nothing here keeps them in agreement.
     */
    protected int statusCode;
    protected String statusText;
    protected String tag;
    protected int sort;
    // Read by the older activity list (its run time); not stored.
    protected String activityTimeStart;
    /**
     * No constructor or setter here sets either time; being protected, only this package or a
     * subclass can fill them, and otherwise their getters return null.
     */
    protected String activityTimeEnd;

    public DBActivity(Long id, String articleId, String title, String summary, String imgUrl, int statusCode, String statusText, String tag, int sort) {
        this.id = id;
        this.articleId = articleId;
        this.title = title;
        this.summary = summary;
        this.imgUrl = imgUrl;
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.tag = tag;
        this.sort = sort;
    }

    public DBActivity() {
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

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getActivityTimeStart() {
        return activityTimeStart;
    }

    public String getActivityTimeEnd() {
        return activityTimeEnd;
    }

}
