/*
 * Carries one child's next vaccination plan entry: the planned time as text, a data source code, a
 * remark, and flags for user modification and skipping. It is a mutable holder built through the
 * six-argument constructor, or through the empty one plus setters. Unlike most of the neighbouring
 * holders, it is not Serializable.
 */
package com.evrodor.module.base.model.db;

public class DBNextPlan {

    private long childId;//孩子ID
    private boolean userMod;//判断是否是修改数据
    /**
     * Protected rather than private, as is dataSource below, so subclasses and same-package code
     * can write these fields directly without going through the setters.
     */
    protected String inoculateTime;//下次接种时间
    protected int dataSource;//数据来源
    private String remark;//日历计划的备注
    private boolean skip;//是否跳过

    public DBNextPlan(long childId, boolean userMod, String inoculateTime, int dataSource, String remark, boolean skip) {
        this.childId = childId;
        this.userMod = userMod;
        this.inoculateTime = inoculateTime;
        this.dataSource = dataSource;
        this.remark = remark;
        this.skip = skip;
    }

    public DBNextPlan() {
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public boolean getUserMod() {
        return userMod;
    }

    public void setUserMod(boolean userMod) {
        this.userMod = userMod;
    }

    public String getInoculateTime() {
        return inoculateTime;
    }

    public void setInoculateTime(String inoculateTime) {
        this.inoculateTime = inoculateTime;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean getSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }
}
