/*
 * Represents one vaccine dose in a child's plan: identity, scheduled time with earliest and latest
 * bounds, ordering, class and fee type, completion and replacement status, and display data. Most
 * status fields are int codes. Each boolean helper turns one code into yes or no by comparing it
 * with a single value, so callers should use the helpers rather than repeat the numbers.
 * getLeftDays passes inoculateTime to DateUtils2 with the pattern yyyy-MM-dd. copy and fill move
 * all twenty-six fields, so a new field must be added to the constructor and to fill, or copies
 * will drop it.
 */
package com.evrodor.module.base.model.db;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.vo.IVaccine;

import java.io.Serializable;

public class DBVaccine implements IVaccine, Serializable {
    /**
     * Fixed serialization id; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 116936933139776718L;
    /**
     * Boxed, so it is null until set; hospitalId below is a primitive long and starts at 0
     * instead.
     */
    private Long id;
    private String vccId;//疫苗ID
    private long childId;//孩子id
    private String vccName;//疫苗名称
    /**
     * Held as text; getLeftDays parses it with the pattern yyyy-MM-dd, so it is expected as a
     * four-digit year, month and day joined by hyphens.
     */
    private String inoculateTime;//接种时间
    /**
     * The min and max times are stored as given; nothing here checks that inoculateTime lies
     * between them or that they use that format.
     */
    private String minInoculateTime;//最小接种时间
    private String maxInoculateTime;//最大接种时间
    private int idx;//疫苗排序
    private int idxNum;//疫苗剂次值（多剂次第N剂次接种的疫苗）
    private int clsType;//疫苗类型（1-第一类，2-第二类）
    private int vccIdxId;//剂次idx
    private String clsId;//疫苗类别
    /**
     * Read through isVaccinated, which is true only for 1; any other value, including the default
     * 0, counts as not vaccinated.
     */
    private int isComplete;//是否已接种(1-是，0-否)
    /**
     * This code is inverted: 0 means a replacement exists, so hasReplaced tests for 0. An instance
     * from the no-arg constructor therefore reports hasReplaced true, because the int defaults to
     * 0.
     */
    private int isReplace;//是否有替代疫苗(1-没有，0-有)
    private String replaceDesc;//替代疫苗描述
    private int isRecommend;//儿童是否需要接种该疫苗，1-是，0-否
    private long hospitalId;//机构ID
    /**
     * isStrengthen returns true only when this equals 2.
     */
    private int inocProperty;//接种属性(2-加强)
    private int srcType;//数据来源
    private int states;//疫苗默认选中状态
    private String vccIcon;//疫苗图标
    private int isMockLog;//判断记录是否为预录
    private String replaceIds;//替代疫苗ids
    private String groups;//疫苗组
    /**
     * Checked by isFree (1) and isPay (2); a value such as 0 or 3 makes both false.
     */
    private int feeType;//计划中疫苗的费用类型（1-免费，2-自费）
    private String preventableDiseases;//可预防疾病

    public DBVaccine(Long id, String vccId, long childId, String vccName, String inoculateTime, String minInoculateTime, String maxInoculateTime, int idx, int idxNum, int clsType, int vccIdxId, String clsId, int isComplete, int isReplace, String replaceDesc, int isRecommend, long hospitalId, int inocProperty, int srcType, int states, String vccIcon, int isMockLog, String replaceIds, String groups, int feeType, String preventableDiseases) {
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
        this.feeType = feeType;
        this.preventableDiseases = preventableDiseases;
    }

    public DBVaccine() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getVccId() {
        return vccId;
    }

    @Override
    public void setVccId(String vccId) {
        this.vccId = vccId;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    @Override
    public String getVccName() {
        return vccName;
    }

    @Override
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

    @Override
    public int getClsType() {
        return clsType;
    }

    @Override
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

    @Override
    public int getFeeType() {
        return feeType;
    }

    @Override
    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getPreventableDiseases() {
        return preventableDiseases;
    }

    public void setPreventableDiseases(String preventableDiseases) {
        this.preventableDiseases = preventableDiseases;
    }

    public boolean isVaccinated() {
        return isComplete == 1;
    }

    public boolean isStrengthen() {
        return inocProperty == 2;
    }

    public boolean hasReplaced() {
        return isReplace == 0;
    }

    /**
     * This method shares its name with the int field isRecommend, which Java allows; it returns
     * true only when the field is 1.
     */
    public boolean isRecommend() {
        return isRecommend == 1;
    }

    /**
     * Like isRecommend, this method shares its field's name and is true only for 1.
     */
    public boolean isMockLog() {
        return isMockLog == 1;
    }

    /**
     * 是否免费
     */
    public boolean isFree() {
        return feeType == 1;
    }

    /**
     * 是否自费
     */
    public boolean isPay() {
        return feeType == 2;
    }

    /**
     * 是否第一类
     */
    public boolean isTheFirstKind() {
        // Any clsType other than 1 or 2, including the default 0, makes both kind checks false.
        return clsType == 1;
    }

    /**
     * 是否第二类
     */
    public boolean isTheSecondKind() {
        return clsType == 2;
    }

    /**
     * Returns whatever int DateUtils2.getDaysFromToday gives for inoculateTime under the fixed
     * pattern yyyy-MM-dd; a time stored in another form is still passed with this pattern.
     */
    public int getLeftDays() {
        return DateUtils2.getDaysFromToday(inoculateTime, "yyyy-MM-dd");
    }

    /**
     * Builds a fresh instance and fills it from this one. Every field is a primitive, String or
     * Long, all immutable, so later changes to the copy's fields leave this object untouched.
     */
    public DBVaccine copy() {
        DBVaccine newVaccine = new DBVaccine();
        newVaccine.fill(this);
        return newVaccine;
    }

    /**
     * Reads source's private fields directly, which Java permits within the same class, and writes
     * them through this object's setters. A null source throws NullPointerException at the first
     * line, before anything changes. This is not a merge: null or zero values in source overwrite
     * existing ones.
     */
    public void fill(DBVaccine source) {
        setId(source.id);
        setVccId(source.vccId);
        setChildId(source.childId);
        setVccName(source.vccName);
        setInoculateTime(source.inoculateTime);
        setMinInoculateTime(source.minInoculateTime);
        setMaxInoculateTime(source.maxInoculateTime);
        setIdx(source.idx);
        setIdxNum(source.idxNum);
        setClsType(source.clsType);
        setVccIdxId(source.vccIdxId);
        setClsId(source.clsId);
        setIsComplete(source.isComplete);
        setIsReplace(source.isReplace);
        setReplaceDesc(source.replaceDesc);
        setIsRecommend(source.isRecommend);
        setHospitalId(source.hospitalId);
        setInocProperty(source.inocProperty);
        setSrcType(source.srcType);
        setStates(source.states);
        setVccIcon(source.vccIcon);
        setIsMockLog(source.isMockLog);
        setReplaceIds(source.replaceIds);
        setGroups(source.groups);
        setFeeType(source.feeType);
        setPreventableDiseases(source.preventableDiseases);
    }
}
