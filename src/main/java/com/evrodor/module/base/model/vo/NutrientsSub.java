/*
 * One selectable nutrient type for recording: a checked flag starting false, code, description,
 * current weight as text, remark and image address.
 */
package com.evrodor.module.base.model.vo;

/**
 * 记录营养素选择 查询类型
 */
public class NutrientsSub {


    /**
     * 是否选中
     */
    public boolean isCheck=false;
    /**
     * 类型Code
     */
    public int typeCode;
    /**
     * 类型描述
     */
    public String typeDesc;

    /**
     * 当前重量
     */
    public String weight;

    public String remark;

    /**
     * 图片地址
     */
    public String imgUrl;

}
