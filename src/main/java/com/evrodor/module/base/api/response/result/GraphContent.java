/*
 * Assessment output for a child, grouping content items, feedback questions with selectable
 * options, and a result with a warn type.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class GraphContent {
    public int assessType;
    public long resultId;
    public long childId;

    public List<Content> contentList;

    /**
     * The nested types are static, so each can be created without a GraphContent instance.
     */
    public static class Content{
        public long contentId;
        public String title;
        public String coverImg;
        public int contentType;
        public String linkUrl;
    }

    public List<FeedBack> feedbackList;

    public static class FeedBack {
        public long id;
        public String title;
        public List<Option> options;
    }

    /**
     * One choice under a FeedBack question; isSelected carries its selection state.
     */
    public static class Option {
        public long id;
        public String title;
        public boolean isSelected;
    }

    public Result result;

    public static class Result {
        public long id;
        public String description;
        public String conclusion;
        public int warnType;
    }
}
