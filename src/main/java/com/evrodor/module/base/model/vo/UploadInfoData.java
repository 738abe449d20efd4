/*
 * Holds public mutable fields only, with no methods, equality or validation.
 */
package com.evrodor.module.base.model.vo;

public class UploadInfoData{

    public int state;
    public long xdmUserId;
    public String version;
    public String extra;
    public long secs;
    public long actualTime;
}
