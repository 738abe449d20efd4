/*
 * Serializable record of one child profile: owner and identity ids, personal and family details,
 * registration codes, sync and status flags, and birth data. Values enter through the no-argument
 * constructor plus setters or through the 40-argument constructor, and each getter returns its
 * field unchanged. Nothing here parses or validates the strings, such as birthday, or checks that
 * the int codes fall inside the value sets listed beside them.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBChild implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 4885291165634480161L;
    /**
     * Boxed ids such as this one, userId, hospitalId, regionId and childCareHospitalId are null
     * until set, unlike the int fields, which read 0.
     */
    protected Long id;
    protected Long userId;
    protected String headUrl;
    protected String nickName;
    protected String name;//姓名
    protected int gender;//1:男  2:女
    /**
     * Stored as text only; no code here checks it against the format noted, so a wrong format
     * passes straight through.
     */
    protected String birthday;//出生时间yyyy-MM-dd HH:mm:ss
    protected int codeType;//1:无码 ；2:二维码
    protected String fchildno;
    protected String imuno;
    protected String idNumber;
    protected int canScanel;
    protected int srcType;//1接种日历 2 列表点击添加 3 首页带入接种信息  4 信息同步引入小孩
    protected Long hospitalId;
    protected Long regionId;
    /**
     * One of only two fields with an explicit initialiser: a no-argument instance starts at 1,
     * while the full constructor overwrites it with whatever is passed, 0 included.
     */
    protected int relativeId = 1;//0:不限,1：父亲 2：母亲 3：本人 4:祖父  5：祖母 6：外祖母  7：外祖父
    protected String relativeName;
    protected String createTime;
    /**
     * Without an explicit value this reads 0, the first state in the list beside it, so an
     * instance that never had setSyncStatus called looks the same as one whose state really is 0.
     */
    protected int syncStatus;/**(0:已建档 1:待建档 2:建档失败 3:修改待同步 4:修改待确认 5:初始状态 6：二次建档指南）*/
    /**
     * The initialiser equals the Java default for int, so it only makes the default visible.
     */
    protected int editSyncChildName=0;/**(0:默认不需要 1:需要)）*/
    protected int tempInoculate;
    protected int dataType;//0临时数据 1：孩子
    protected String nation;
    protected String fatherName;
    protected String motherName;
    protected String telephone;
    protected String address;
    /**
     * Set independently of syncStatus and dataType; no code here keeps these flags consistent with
     * one another.
     */
    protected int status;//0:正常 1：已注销
    protected String neboId;
    protected int isRelate;
    protected String vchildCode;
    protected String tempChildCode;

    /**
     * childMode and gestationalWeek are primitive and read 0 when unknown, whereas the three birth
     * measurements below are boxed and can be null.
     */
    protected int childMode;
    protected int gestationalWeek;
    /**
     * Nullable, so 0 and unset stay distinct; unboxing getBornWeight(), getBornHeight() or
     * getModeProduction() into an int throws NullPointerException when unset.
     */
    protected Integer bornWeight;
    protected Integer bornHeight;
    protected Integer modeProduction;
    protected String childCareBarCode;
    /**
     * Stored separately from hospitalId and from the name below, so nothing here keeps the
     * child-care id, name and the main hospital consistent.
     */
    protected Long childCareHospitalId;
    protected String childCareHospitalName;

    /**
     * Leaves relativeId at 1, editSyncChildName at 0, every other primitive at 0 and every
     * reference null.
     */
    public DBChild() {
    }

    /**
     * Parameters follow field declaration order exactly, from id through childCareHospitalName,
     * and each is stored without checks. Long runs of same-typed neighbours, such as the Strings
     * fchildno, imuno and idNumber, mean a transposed argument still compiles, so pass values by
     * reading this signature.
     */
    public DBChild(Long id, Long userId, String headUrl, String nickName, String name, int gender, String birthday, int codeType, String fchildno, String imuno, String idNumber, int canScanel, int srcType, Long hospitalId, Long regionId, int relativeId, String relativeName, String createTime, int syncStatus, int editSyncChildName, int tempInoculate, int dataType, String nation, String fatherName, String motherName, String telephone, String address, int status, String neboId, int isRelate, String vchildCode, String tempChildCode, int childMode, int gestationalWeek, Integer bornWeight, Integer bornHeight, Integer modeProduction, String childCareBarCode, Long childCareHospitalId, String childCareHospitalName) {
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
        this.dataType = dataType;
        this.nation = nation;
        this.fatherName = fatherName;
        this.motherName = motherName;
        this.telephone = telephone;
        this.address = address;
        this.status = status;
        this.neboId = neboId;
        this.isRelate = isRelate;
        this.vchildCode = vchildCode;
        this.tempChildCode = tempChildCode;
        this.childMode = childMode;
        this.gestationalWeek = gestationalWeek;
        this.bornWeight = bornWeight;
        this.bornHeight = bornHeight;
        this.modeProduction = modeProduction;
        this.childCareBarCode = childCareBarCode;
        this.childCareHospitalId = childCareHospitalId;
        this.childCareHospitalName = childCareHospitalName;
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

    /**
     * Returns a Long that may be null; a caller assigning it to a long must check first.
     */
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

    /**
     * Returns 1 for a fresh no-argument instance, not 0, because of the field initialiser.
     */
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

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNeboId() {
        return neboId;
    }

    public void setNeboId(String neboId) {
        this.neboId = neboId;
    }

    public int getIsRelate() {
        return isRelate;
    }

    public void setIsRelate(int isRelate) {
        this.isRelate = isRelate;
    }

    public String getVchildCode() {
        return vchildCode;
    }

    public void setVchildCode(String vchildCode) {
        this.vchildCode = vchildCode;
    }

    public String getTempChildCode() {
        return tempChildCode;
    }

    public void setTempChildCode(String tempChildCode) {
        this.tempChildCode = tempChildCode;
    }

    public int getChildMode() {
        return childMode;
    }

    public void setChildMode(int childMode) {
        this.childMode = childMode;
    }

    public int getGestationalWeek() {
        return gestationalWeek;
    }

    public void setGestationalWeek(int gestationalWeek) {
        this.gestationalWeek = gestationalWeek;
    }

    public Integer getBornWeight() {
        return bornWeight;
    }

    public void setBornWeight(Integer bornWeight) {
        this.bornWeight = bornWeight;
    }

    public Integer getBornHeight() {
        return bornHeight;
    }

    public void setBornHeight(Integer bornHeight) {
        this.bornHeight = bornHeight;
    }

    public Integer getModeProduction() {
        return modeProduction;
    }

    public void setModeProduction(Integer modeProduction) {
        this.modeProduction = modeProduction;
    }

    public String getChildCareBarCode() {
        return childCareBarCode;
    }

    public void setChildCareBarCode(String childCareBarCode) {
        this.childCareBarCode = childCareBarCode;
    }

    public Long getChildCareHospitalId() {
        return childCareHospitalId;
    }

    public void setChildCareHospitalId(Long childCareHospitalId) {
        this.childCareHospitalId = childCareHospitalId;
    }

    public String getChildCareHospitalName() {
        return childCareHospitalName;
    }

    public void setChildCareHospitalName(String childCareHospitalName) {
        this.childCareHospitalName = childCareHospitalName;
    }
}
