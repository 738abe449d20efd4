package com.evrodor.module.base.api.response.result;

/**
 * 网络接种入口配置
 */
public class ResultHospitalOnlineNumberConfig {
    /**
     * 图标
     */
    public String icon;

    /**
     * 标题
     */
    public String title;

    /**
     * 跳转链接
     */
    public String linkUrl;
}
