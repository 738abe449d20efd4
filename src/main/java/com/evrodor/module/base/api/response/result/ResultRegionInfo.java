/*
 * Region settings carried as two long ids and several int flags, including the non-docking
 * scan-code status.
 */
package com.evrodor.module.base.api.response.result;

public class ResultRegionInfo {
    public long id;
    public long regionId;
    public int childMode;
    public int srcType;
    public int isOpen;

    public int nonDockingScanCodeStatus;
}
