/*
 * Holds one child's record as a plain Serializable bean with protected fields, a getter and setter
 * for each, and three constructors ranging from empty to fully populated. The fields id, userId,
 * hospitalId and regionId are boxed Long and may be null, while the int fields default to 0 when
 * not set.
 */
package com.evrodor.yeemiao.model.db.greendao;

import java.io.Serializable;

/**
 * Every field is a String, a boxed Long or an int, and Java serialization can write all of these,
 * so an instance serializes without extra code.
 */
public class DBChild implements Serializable {
    /**
     * Boxed, so it stays null until assigned, unlike the int fields, which start at 0 and cannot
     * show whether they were ever set.
     */
    protected Long id;
    protected Long userId;
    protected String headUrl;
    protected String nickName;
    protected String name;
    /**
     * Stored as a raw int; the class does not restrict it to any range.
     */
    protected int gender ;
    /**
     * Date and time values are kept as Strings; nothing in this class parses or checks their
     * format.
     */
    protected String birthday;
    protected int codeType;
    protected String fchildno;
    protected String imuno;
    protected String idNumber;
    protected int canScanel;
    protected int srcType;
    protected Long hospitalId;
    protected Long regionId;
    protected int relativeId;
    protected String relativeName;
    protected String createTime;
    /**
     * syncStatus and the two ints after it are plain ints as well, 0 in a freshly constructed
     * object.
     */
    protected int syncStatus;
    protected int editSyncChildName;    // 编辑云端同步宝宝名字;
    protected int tempInoculate;    // 临时接种反应提醒;

    /**
     * Leaves every reference field null and every int 0.
     */
    public DBChild() {
    }

    /**
     * Sets only the id; all other fields keep their defaults.
     */
    public DBChild(Long id) {
        this.id = id;
    }

    /**
     * Copies each argument into the field of the same name. Many neighbouring parameters share the
     * type String or int, so arguments passed in the wrong order still compile and land in the
     * wrong fields.
     */
    public DBChild(Long id, Long userId, String headUrl, String nickName, String name, int gender, String birthday, int codeType, String fchildno, String imuno, String idNumber, int canScanel, int srcType, Long hospitalId, Long regionId, int relativeId, String relativeName, String createTime, int syncStatus, int editSyncChildName, int tempInoculate) {
        this.id = id;
        this.userId = userId;
        this.headUrl = headUrl;
        this.nickName = nickName;
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.codeType = codeType;
        this.fchildno = fchildno;
        this.imuno = imuno;
        this.idNumber = idNumber;
        this.canScanel = canScanel;
        this.srcType = srcType;
        this.hospitalId = hospitalId;
        this.regionId = regionId;
        this.relativeId = relativeId;
        this.relativeName = relativeName;
        this.createTime = createTime;
        this.syncStatus = syncStatus;
        this.editSyncChildName = editSyncChildName;
        this.tempInoculate = tempInoculate;
    }

    public Long getId() {
        return id;
    }

    /**
     * Stores the value as given, including null; no setter in this class validates its input.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getFchildno() {
        return fchildno;
    }

    public void setFchildno(String fchildno) {
        this.fchildno = fchildno;
    }

    public String getImuno() {
        return imuno;
    }

    public void setImuno(String imuno) {
        this.imuno = imuno;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getCanScanel() {
        return canScanel;
    }

    public void setCanScanel(int canScanel) {
        this.canScanel = canScanel;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public int getRelativeId() {
        return relativeId;
    }

    public void setRelativeId(int relativeId) {
        this.relativeId = relativeId;
    }

    public String getRelativeName() {
        return relativeName;
    }

    public void setRelativeName(String relativeName) {
        this.relativeName = relativeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getEditSyncChildName() {
        return editSyncChildName;
    }

    public void setEditSyncChildName(int editSyncChildName) {
        this.editSyncChildName = editSyncChildName;
    }

    public int getTempInoculate() {
        return tempInoculate;
    }

    public void setTempInoculate(int tempInoculate) {
        this.tempInoculate = tempInoculate;
    }
}
