/*
 * Serializable record of one child's growth reminder, keyed by child id, with an ages string, free
 * content and an int code; DBGrowRemindDao maps it to and from the DBGrowRemind table through the
 * getters and setters and the four-argument constructor.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 成长提醒数据表
 *
 */
public class DBGrowRemind implements Serializable {

    //防止序列化失败
    private static final long serialVersionUID = -6023984721130244121L;

    private Long childId;               //儿童ID(主键,不能重复)

    private String ages;                    //宝宝年龄段，多个年龄段以“,”连接，如（1,3,6表示宝宝在1月，3月，6月）

    public String content;                  //用以存放内容

    /**
     * Primitive int, so it can never be null; the table declares its column NOT NULL to match.
     */
    public int growthReminderCode;

    /**
     * Parameter order follows the table's column order 0 to 3, which is the order
     * DBGrowRemindDao.readEntity passes cursor values in.
     */
    public DBGrowRemind(Long childId, String ages, String content,
            int growthReminderCode) {
        this.childId = childId;
        this.ages = ages;
        this.content = content;
        this.growthReminderCode = growthReminderCode;
    }

    /**
     * The no-argument constructor lets an empty instance be created and filled through the
     * setters, as the in-place readEntity of the DAO does.
     */
    public DBGrowRemind() {
    }

    public Long getChildId() {
        return this.childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public String getAges() {
        return this.ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGrowthReminderCode() {
        return this.growthReminderCode;
    }

    public void setGrowthReminderCode(int growthReminderCode) {
        this.growthReminderCode = growthReminderCode;
    }

}
