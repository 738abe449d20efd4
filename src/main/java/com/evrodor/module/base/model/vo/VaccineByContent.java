/*
 * Vaccine search result with id, name, a free flag kept as an int, summary and detail link.
 */
package com.evrodor.module.base.model.vo;

/**
 * 根据内容查疫苗内容项
 */
public class VaccineByContent {
    /**
     * 疫苗ID
     */
    public String id;
    /**
     * 疫苗名称
     */
    public String vccName;

    public int isFree;
    /**
     * 简介
     */
    public String summary;
    /**
     * 详情链接
     */
    public String detailUrl;
}
