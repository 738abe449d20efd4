/*
 * Carries one assessment result: its type, level text, links, dates, good and shortage items and
 * detail rows.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class GrowEvaluationDetails {

    public long projectId;
    public int assessType;
    public String resultUrl;
    public String remindContent;
    public String assessDate;
    public String neverAssessContent;  //生活记录下什么时候能测
    public int version;
    public String level; //评估等级文言，例如严重偏食，优秀
    public SleepConditionItem goodList;
    public SleepConditionItem shortageList;
    public List<BehaviorAndFeedItem> dataList;

    public static class AssessType {
        /**
         * These codes are static but not final, so they are not compile-time constants and cannot
         * serve as switch case labels.
         */
        public static int SLEEP_ACCESS_TYPE = 1;  //睡眠评估
        public static int NUTRITION_ACCESS_TYPE = 2;  //营养评估
        public static int BEHAVIOR_ACCESS_TYPE = 5; //行为感觉

    }

}
