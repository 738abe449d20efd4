/*
 * Data for a small assessment entry card: record id, entry type, display texts, cover image, font
 * color and style version.
 */
package com.evrodor.module.base.model.vo;

/**
 * 评估入口小卡片数据
 */
public class GrowAssessment {

    /**
     * 评估记录唯一标识
     */
    public long id;
    /**
     * 评估入口id
     */
    public int assessType;

    public String mainTitle;
    public String subTitle;
    public String assessNum;
    public String coverImg;
    public String fontColor;
    /**
     * 样式版本
     */
    public int version;

}
