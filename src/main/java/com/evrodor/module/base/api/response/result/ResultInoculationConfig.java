/*
 * Serializable inoculation setting pairing a title with an on/off flag; open reads false when
 * never set.
 */
package com.evrodor.module.base.api.response.result;

import java.io.Serializable;

/**
 * 接种配置信息
 */
public class ResultInoculationConfig implements Serializable {
    private static final long serialVersionUID = 929741724363649321L;
    /**
     * 标题
     */
    public String title;
    /**
     * 是否开启
     * true 表示开启  false
     */
    public boolean open;
}
