/*
 * Stores one tracked suggestion entry: a rule id, the time it was first added, a running count and
 * a free-form extra string, plus a nullable id, filled by constructor or setters.
 */
package com.evrodor.module.base.model.db;

/**
 * 对应关注布点建议
 * 保存建议的id
 */
public class DBFailPoint {

    /**
     * Private and boxed, so null until set and reachable only through getId and setId, while the
     * other fields are public and can also be written directly.
     */
    private Long id;
    /**
     * 问题建议的ruleId
     */
    public int ruleId;

    /**
     * 第一次添加的时间
     */
    public long firstAddTime;

    /**
     * 累计问题项数量
     */
    public int failCount;


    /**
     * 扩展字段json数据
     */
    public String extra;

    public DBFailPoint() {
    }

    /**
     * Stores every value as given; nothing here fixes the unit of firstAddTime or checks the extra
     * string.
     */
    public DBFailPoint(Long id, int ruleId, long firstAddTime, int failCount, String extra) {
        this.id = id;
        this.ruleId = ruleId;
        this.firstAddTime = firstAddTime;
        this.failCount = failCount;
        this.extra = extra;
    }

    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public long getFirstAddTime() {
        return firstAddTime;
    }

    public void setFirstAddTime(long firstAddTime) {
        this.firstAddTime = firstAddTime;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
