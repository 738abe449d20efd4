/*
 * Reason a vaccination could not be done, with its result text and popup content.
 */
package com.evrodor.module.base.model.vo;

public class InoculationFeedbackReason {
    /**
     * 表id
     */
    public long id;
    /**
     * 无法接种原因
     */
    public String reason;
    //结果
    public String result;
    //弹窗内容
    public String windowContent;
}
