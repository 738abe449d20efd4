/*
 * Flat post item with identity, module code, text, counts, prices as floats, media fields and a
 * list of image URLs. Every field is public and read or written directly; nothing is derived.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class BBS {
    public long id;
    /**
     * 所在模块code
     */
    public String moduleCode;
    /**
     * 标题
     */
    public String title;
    /**
     * 文章头部内容,取第一行
     */
    public String summary;

    /**
     * 点赞数量
     */
    public int praiseQty;
    /**
     * 阅读数量
     */
    public int readQty;
    /**
     * 评论数量
     */
    public int commentQty;

    /**
     * 内容url
     */
    public String webUrl;

    public String groupName;
    /**
     * 视频时长
     */
    public String duration;
    /**
     * 热帖状态
     */
    public int certificationStatus;
    /**
     * 喜欢
     */
    public int favoritesQty;
    /**
     * 原价
     */
    public float oldPrice;
    /**
     * 现价
     */
    public float price;

    public int listenQty;

    public String videoUrl;

    public List<String> imgUrls;

}
