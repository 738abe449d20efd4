/*
 * Serializable counter record under a flagId that holds separate show and click counts, a
 * free-form extra string and two Long timestamps. It only stores values. Incrementing a count
 * means reading it with the getter and writing the new value with the setter, and that pair of
 * calls is not atomic if threads share one instance.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 事件发生(展示/点击)次数记录-数据库实体
 */
public class DBOccurRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String flagId;
    /**
     * showCount and clickCount are int, start at 0 with the no-argument constructor, and wrap to
     * negative past Integer.MAX_VALUE.
     */
    protected int showCount;
    protected int clickCount;
    protected String extra;
    /**
     * Unlike several sibling entities that keep times as String, these times are Long and stay
     * null until set, so unboxing them needs a null check.
     */
    protected Long createTime;
    protected Long updateTime;

    public DBOccurRecord(Long id, String flagId, int showCount, int clickCount, String extra, Long createTime, Long updateTime) {
        this.id = id;
        this.flagId = flagId;
        this.showCount = showCount;
        this.clickCount = clickCount;
        this.extra = extra;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public DBOccurRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
