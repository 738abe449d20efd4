/*
 * Holds one content item as delivered to the app, with its type code, links, summary, cover
 * images, video details, price and an optional block of engagement counters.
 */
package com.evrodor.module.base.model.vo;

/**
 * 内容，如知识、视频等
 */
public class Content {

    /**
     * Type codes are not contiguous (1, 2, 10, 20, 30, 40), so code that reads contentType must
     * compare against these constants rather than assume a range.
     */
    public static final int CONTENT_TYPE_IMAGE_TEXT = 1;  //图文
    public static final int CONTENT_TYPE_VIDEO = 2;  //视频
    public static final int CONTENT_TYPE_FEATURE = 10;  //解读
    public static final int CONTENT_TYPE_RECIPE = 20;  //辅食（食谱）
    public static final int CONTENT_TYPE_INSURANCE = 30;  //接种保险活动
    public static final int CONTENT_TYPE_QZKT = 40;  //亲子课堂

    public long id;                 //知识id
    public long contentId;          //知识内容id
    public String contentName;      //知识名称
    public int contentType;         //知识内容类型，见CONTENT_TYPE_*
    public int authenticationStatus;
    public String contentUrl;       //知识URL
    public String contentSummary;   //知识摘要
    public String imgUrls;          //封面图片，可多图，用","分割
    public String videoUrl;         //视频URL
    public String duration;         //视频时长
    /**
     * stats is a reference field, so it stays null unless it is set, and readers should check it
     * before reading the counters.
     */
    public Stats stats;
    public String tag;               //分类
    public String recommendDesc;
    public String ruleIds;           //体检项规则常需的一些id
    public String unit;              //拼接类型

    public double contentPrice;   // 课程价格

    public static class Stats {
        public int praiseQty;       //点赞数量
        public int shareQty;        //分享数量
        public int commentQty;      //评论数量
        public int favoritesQty;    //收藏数量
        public int readQty;         //浏览数量
    }

}
