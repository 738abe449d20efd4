/*
 * Plain data record for one signed informed-consent form. It holds the child's identity, the
 * hospital, vaccine codes and names as strings, pre-check data, paths to the photo and signature,
 * and flags for vaccine pickup and whether vaccination details may be viewed.
 */
package com.evrodor.module.base.model.vo;

public class InformedConsentSignData {

    /**
     * 宝宝ID
     */
    public long childId;
    /**
     * 宝宝姓名
     */
    public String childName;
    /**
     * 出生日期
     */
    public String birthdate;
    /**
     * 签字编号
     */
    public String id;
    /**
     * 医院code
     */
    public String hospitalCode;

    /**
     * 医院名称
     */
    public String hospitalName;
    /**
     * 接种的疫苗编号
     */
    public String vccCodes;
    /**
     * 接种的疫苗名称
     */
    public String vccNames;
    /**
     * 预检数据
     */
    public String precheckData;
    /**
     * 取苗状态
     */
    public boolean receiveStatus;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 图片路径
     */
    public String photoPath;
    /**
     * 签名信息
     */
    public String autographPath;
    /**
     * 区域信息
     */
    public long regionCode;
    /**
     * 是否查看接种信息
     */
    public boolean vaccDetailShow;
}
