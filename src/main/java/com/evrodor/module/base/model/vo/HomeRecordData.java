/*
 * Card data for one record type in the home archive: a reminder, type name and code, a link, the
 * code of the most recent subtype, and a list of subtypes, each with its own reminder, name, link
 * and today's feeding totals.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

/**
 * 首页档案 下 记录下的数据
 */
public class HomeRecordData {


    /**
     * 卡片标题
     */
    public String remind;

    /**
     * 类型描述
     */
    public String typeName;

    /**
     * 类型code
     */
    public int typeCode;

    /**
     * 子集列表
     */
    public List<ChildrenType> childrenType;

    /**
     * 最近一次记录code（子类型）
     */
    public int latestTypeCode;


    /**
     * 顶部点击查看数据链接
     */
    public String url;


    public static class ChildrenType {


        /**
         * 子类型提醒
         */
        public String remind;

        /**
         * 子类型code
         */
        public int typeCode;

        /**
         * 子类型名称
         */
        public String typeName;

        /**
         * 子类型点击跳转url
         */
        public String url;

        /**
         * 今日饮食统计
         */
        public List<ChildrenTypeStat> todayFeedStatList;
    }

    /**
     * One of today's totals: a unit string paired with the count recorded in that unit.
     */
    public static class ChildrenTypeStat {
        /**
         * 单位
         */
        public String unit;
        /**
         * 记录量
         */
        public int recordCount;
    }
}
