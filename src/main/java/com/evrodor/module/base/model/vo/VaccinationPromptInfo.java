/*
 * Reminder about a vaccination plan, with content, source name and avatar, a link, and a message
 * type that picks the label shown.
 */
package com.evrodor.module.base.model.vo;

public class VaccinationPromptInfo {
    public String content;
    /**
     * id 接种方案ID
     */
    public long id;
    /**
     * 来源类型
     */
    public int sourceType;

    /**
     * 来源头像地址
     */
    public String sourceHeadUrl;
    /**
     * 来源名称
     */
    public String sourceName;

    /**
     * 提醒类型
     * 10: 逾期提醒
     */
    public int msgType;

    /**
     * Type 10 gives the overdue label; any other type, including 0 by default, gives the plan
     * label.
     */
    public String getMsgTypeStr(){
        if(isOverdueType()){
            return "逾期提醒";
        }else {
            return "接种方案";
        }
    }
    public boolean isOverdueType(){
        return msgType == 10;
    }
    /**
     * 接种下次提醒链接
     */
    public String linkUrl;
}
