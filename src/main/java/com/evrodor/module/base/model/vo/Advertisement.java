/*
 * Extends the stored advertisement record with two optional nested value groups, article figures
 * and delivery limits, which stay null until their setters are called.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBAdvertisement;

public class Advertisement extends DBAdvertisement {

    /**
     * Article id, feature name, and comment and read counts attached to an advertisement.
     */
    public static class ArticleAttr {
        public long articleId;
        public String featureName;
        public long commentQty;
        public long readQty;
    }

    /**
     * Per-advertisement limits on impressions and on clicking persons.
     */
    public static class Attribute {
        public int maxImpression;
        public int maxClickPerson;
    }

    private Attribute attribute;
    private ArticleAttr articleAttr;

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public ArticleAttr getArticleAttr() {
        return articleAttr;
    }

    public void setArticleAttr(ArticleAttr articleAttr) {
        this.articleAttr = articleAttr;
    }
}
