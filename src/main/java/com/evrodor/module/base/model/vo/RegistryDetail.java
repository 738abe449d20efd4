/*
 * One registration with hospital, vaccine, plan date, child and a status code matching REGISTERED,
 * CANCELED or EXPIRED.
 */
package com.evrodor.module.base.model.vo;

public class RegistryDetail {

    public static final int REGISTERED = 10;
    public static final int CANCELED = 20;
    public static final int EXPIRED = 30;

    public long hospitalId;
    public String vccName;
    public String vccId;
    public String planDate;
    public int status;
    public long childId;
    public String childName;
}
