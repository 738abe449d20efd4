/*
 * Wrapper for a list of articles, each with id, title and detail link.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class HotArticle {
    public List<Article> contentList;

    public static class Article {
        public int id;
        public String title;
        public String detailUrl;
    }
}
