package com.evrodor.module.base.api.response.result;

/**
 * One point history entry: when it happened, the change in points and the rule name.
 */
public class ResultPointDetail {

    public String createTime;

    /**
     * 积分变化
     */
    public int pointChange;

    public String ruleName;
}
