/*
 * Lists one project's assessment items together with the project's title, text, remark, result
 * link and the user's history count. Each Item keeps its state private and exposes it only through
 * hasFinishAssess.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

/**
 * Growth assessments of one project, with the user's history count.
 */
public class GrowthAssessmentList {

    public List<Item> itemList;

    public String title;

    public String content;

    public String remark;

    public String generateResultUrl;

    public int userHistoryCount;

    public static class Item {
        /**
         * Private, so read only through hasFinishAssess.
         */
        private int assessState;// 2：已完成

        public long id;

        public String title;

        public int questionMonthAge;

        public int startQuestionMonthAge;

        /**
         * Only state 2 counts as finished.
         */
        public boolean hasFinishAssess() {
            // Any other state, including the default 0 when the field is never set, reads as
            // unfinished.
            return assessState == 2;
        }
    }
}
