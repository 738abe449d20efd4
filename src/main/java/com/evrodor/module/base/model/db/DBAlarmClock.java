/*
 * Holds one reminder alarm row, owned by a userId, as plain fields with getters and setters;
 * nothing here schedules, validates or computes a next firing time. It is Serializable with
 * serialVersionUID fixed at 1.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 提醒闹钟-数据库实体
 */
public class DBAlarmClock implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    /**
     * userId is a Long and may be null.
     */
    protected Long userId;
    protected String content;
    /**
     * beginTime is text and never parsed here; its format is whatever the writer used.
     */
    protected String beginTime;
    /**
     * intervalTime, weekTime and model are bare ints; this class fixes no units or allowed values
     * for them.
     */
    protected int intervalTime;
    protected int weekTime;
    protected int model;
    /**
     * Defaults to false with the empty constructor, so a row built that way stays off until
     * setEnabled(true).
     */
    protected boolean enabled;

    public DBAlarmClock(Long id, Long userId, String content, String beginTime, int intervalTime, int weekTime, int model, boolean enabled) {
        this.id = id;
        this.userId = userId;
        this.content = content;
        this.beginTime = beginTime;
        this.intervalTime = intervalTime;
        this.weekTime = weekTime;
        this.model = model;
        this.enabled = enabled;
    }

    public DBAlarmClock() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getWeekTime() {
        return weekTime;
    }

    public void setWeekTime(int weekTime) {
        this.weekTime = weekTime;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    /**
     * Read with getEnabled, not isEnabled.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
