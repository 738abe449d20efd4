/*
 * Basic child details with a QR code and region id.
 */
package com.evrodor.module.base.api.response.result;

public class ResultChildDetailOfInformed {

    public long childId;
    public String name;
    public short gender;
    public String birthday;
    public String qrCode;
    public int regionId;
}
