/*
 * Describes one feeding category for display: a type code, title and image, plus a list of
 * subtypes with their per-age and average amount texts.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class FeedLog {
    /**
     * 喂养类型编码
     */
    public int typeCode;

    /**
     * 主标题
     */
    public String title;

    /**
     * 配图地址
     */
    public String imageUrl;

    /**
     * 类型的子集
     */
    public List<SubFeedLog> childTypeInfo;

    public static class SubFeedLog{

        public int typeCode;
        public String title="";
        public String ageCount="";
        public String ageAmount="";
        /**
         * Averages start as "0" and the other texts as empty, so none of them is null by default.
         */
        public String avgAmountMinute="0";
        public String avgAmountHour="0";
        public String dayCount="";
    }
}
