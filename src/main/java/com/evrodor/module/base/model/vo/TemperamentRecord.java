package com.evrodor.module.base.model.vo;

/**
 * 宝宝档案 => 饮食喂养 => 宝宝性格反馈
 */
public class TemperamentRecord {
    /**
     * Assessment time and age are kept as server-formatted strings.
     */
    public String accessTime;

    public String assessAge;
    /**
     * 状态
     */
    public int status;
    /**
     * 标题
     */
    public String title;
    /**
     * 医院名称
     */
    public String hospitalName;
    /**
     * H5链接
     */
    public String link;
}
