package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBChild;

/**
 * A child of the signed-in user: the stored record (DBChild) with what the screens work out from it.
 */
public class Child extends DBChild {

    public static Child create(DBChild dbChild) {
        Child child = new Child();
        child.fill(dbChild);
        return child;
    }

    /**
     * Copies every stored field of the record into this child.
     */
    public void fill(DBChild dbChild) {
        id = dbChild.getId();
        userId = dbChild.getUserId();
        headUrl = dbChild.getHeadUrl();
        nickName = dbChild.getNickName();
        name = dbChild.getName();
        gender = dbChild.getGender();
        birthday = dbChild.getBirthday();
        codeType = dbChild.getCodeType();
        fchildno = dbChild.getFchildno();
        imuno = dbChild.getImuno();
        idNumber = dbChild.getIdNumber();
        canScanel = dbChild.getCanScanel();
        srcType = dbChild.getSrcType();
        hospitalId = dbChild.getHospitalId();
        regionId = dbChild.getRegionId();
        relativeId = dbChild.getRelativeId();
        relativeName = dbChild.getRelativeName();
        createTime = dbChild.getCreateTime();
        syncStatus = dbChild.getSyncStatus();
        editSyncChildName = dbChild.getEditSyncChildName();
        tempInoculate = dbChild.getTempInoculate();
        dataType = dbChild.getDataType();
        nation = dbChild.getNation();
        fatherName = dbChild.getFatherName();
        motherName = dbChild.getMotherName();
        telephone = dbChild.getTelephone();
        address = dbChild.getAddress();
        status = dbChild.getStatus();
        neboId = dbChild.getNeboId();
        isRelate = dbChild.getIsRelate();
        vchildCode = dbChild.getVchildCode();
        tempChildCode = dbChild.getTempChildCode();
        childMode = dbChild.getChildMode();
        gestationalWeek = dbChild.getGestationalWeek();
        bornWeight = dbChild.getBornWeight();
        bornHeight = dbChild.getBornHeight();
        modeProduction = dbChild.getModeProduction();
        childCareBarCode = dbChild.getChildCareBarCode();
        childCareHospitalId = dbChild.getChildCareHospitalId();
        childCareHospitalName = dbChild.getChildCareHospitalName();
    }
}
