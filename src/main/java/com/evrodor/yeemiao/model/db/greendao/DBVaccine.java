/*
 * Holds one vaccine entry tied to a child by childId, as a plain Serializable bean with protected
 * fields, a getter and setter for each, and three constructors. Only id is boxed and can be null;
 * childId and hospitalId are primitive long and read 0 when unset. Times, ids such as vccId and
 * clsId, and the replaceIds and groups values are kept as raw Strings, and the is-prefixed flags
 * are ints; the class parses and validates none of them.
 */
package com.evrodor.yeemiao.model.db.greendao;

import java.io.Serializable;

/**
 * All fields are Strings, a boxed Long or primitives, so Java serialization handles an instance
 * without custom code.
 */
public class DBVaccine implements Serializable {
    protected Long id;
    protected String vccId;
    /**
     * A primitive long, so a vaccine built without a child id holds 0, not null.
     */
    protected long childId;
    protected String vccName;
    /**
     * The three time Strings are stored exactly as given; nothing here parses or compares them.
     */
    protected String inoculateTime;
    protected String minInoculateTime;
    protected String maxInoculateTime;
    /**
     * idx and idxNum are independent ints; the class never checks one against the other.
     */
    protected int idx;
    protected int idxNum;
    protected int clsType;
    protected int vccIdxId;
    protected String clsId;
    /**
     * The is-prefixed fields are ints rather than booleans, so any int, not only 0 or 1, can be
     * stored.
     */
    protected int isComplete;
    protected int isReplace;
    protected String replaceDesc;
    protected int isRecommend;
    /**
     * Primitive here, while DBChild keeps hospitalId as a nullable Long; assigning a null DBChild
     * value to this field through auto-unboxing throws NullPointerException.
     */
    protected long hospitalId;
    protected int inocProperty;
    protected int srcType;
    protected int states;
    protected String vccIcon;
    protected int isMockLog;
    /**
     * replaceIds and groups are single Strings, and this class does not interpret any structure
     * inside them.
     */
    protected String replaceIds;
    protected String groups;

    /**
     * Leaves references null and numbers 0, including childId and hospitalId.
     */
    public DBVaccine() {
    }

    /**
     * Sets only the id; every other field keeps its default.
     */
    public DBVaccine(Long id) {
        this.id = id;
    }

    /**
     * Copies the 24 arguments into the same-named fields. Because int and String parameters sit
     * side by side in runs, a swapped argument compiles and silently lands in the wrong field.
     */
    public DBVaccine(Long id, String vccId, long childId, String vccName, String inoculateTime, String minInoculateTime, String maxInoculateTime, int idx, int idxNum, int clsType, int vccIdxId, String clsId, int isComplete, int isReplace, String replaceDesc, int isRecommend, long hospitalId, int inocProperty, int srcType, int states, String vccIcon, int isMockLog, String replaceIds, String groups) {
        this.id = id;
        this.vccId = vccId;
        this.childId = childId;
        this.vccName = vccName;
        this.inoculateTime = inoculateTime;
        this.minInoculateTime = minInoculateTime;
        this.maxInoculateTime = maxInoculateTime;
        this.idx = idx;
        this.idxNum = idxNum;
        this.clsType = clsType;
        this.vccIdxId = vccIdxId;
        this.clsId = clsId;
        this.isComplete = isComplete;
        this.isReplace = isReplace;
        this.replaceDesc = replaceDesc;
        this.isRecommend = isRecommend;
        this.hospitalId = hospitalId;
        this.inocProperty = inocProperty;
        this.srcType = srcType;
        this.states = states;
        this.vccIcon = vccIcon;
        this.isMockLog = isMockLog;
        this.replaceIds = replaceIds;
        this.groups = groups;
    }

    public Long getId() {
        return id;
    }

    /**
     * Accepts null, like every setter here; no value is validated.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getVccId() {
        return vccId;
    }

    public void setVccId(String vccId) {
        this.vccId = vccId;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public String getVccName() {
        return vccName;
    }

    public void setVccName(String vccName) {
        this.vccName = vccName;
    }

    public String getInoculateTime() {
        return inoculateTime;
    }

    public void setInoculateTime(String inoculateTime) {
        this.inoculateTime = inoculateTime;
    }

    public String getMinInoculateTime() {
        return minInoculateTime;
    }

    public void setMinInoculateTime(String minInoculateTime) {
        this.minInoculateTime = minInoculateTime;
    }

    public String getMaxInoculateTime() {
        return maxInoculateTime;
    }

    public void setMaxInoculateTime(String maxInoculateTime) {
        this.maxInoculateTime = maxInoculateTime;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIdxNum() {
        return idxNum;
    }

    public void setIdxNum(int idxNum) {
        this.idxNum = idxNum;
    }

    public int getClsType() {
        return clsType;
    }

    public void setClsType(int clsType) {
        this.clsType = clsType;
    }

    public int getVccIdxId() {
        return vccIdxId;
    }

    public void setVccIdxId(int vccIdxId) {
        this.vccIdxId = vccIdxId;
    }

    public String getClsId() {
        return clsId;
    }

    public void setClsId(String clsId) {
        this.clsId = clsId;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public int getIsReplace() {
        return isReplace;
    }

    public void setIsReplace(int isReplace) {
        this.isReplace = isReplace;
    }

    public String getReplaceDesc() {
        return replaceDesc;
    }

    public void setReplaceDesc(String replaceDesc) {
        this.replaceDesc = replaceDesc;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getInocProperty() {
        return inocProperty;
    }

    public void setInocProperty(int inocProperty) {
        this.inocProperty = inocProperty;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public String getVccIcon() {
        return vccIcon;
    }

    public void setVccIcon(String vccIcon) {
        this.vccIcon = vccIcon;
    }

    public int getIsMockLog() {
        return isMockLog;
    }

    public void setIsMockLog(int isMockLog) {
        this.isMockLog = isMockLog;
    }

    public String getReplaceIds() {
        return replaceIds;
    }

    public void setReplaceIds(String replaceIds) {
        this.replaceIds = replaceIds;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }
}
