package com.evrodor.module.base.api.response.result;

/**
 * Holds one signed consent record that links a child and a hospital to vaccine codes and names,
 * with the consent and precheck data and the signature and photo paths.
 */
public class ResultInformedConsentSignData {
    public String id;
    public long childId;
    public String childName;
    public String birthdate;
    public long hospitalId;
    public String hospitalName;
    public String hospitalCode;
    public long regionCode;
    public String vccCodes;
    public String vccNames;
    public String createTime;
    public String consentData;
    public String precheckData;
    public String autographPath;
    public String photoPath;

}
