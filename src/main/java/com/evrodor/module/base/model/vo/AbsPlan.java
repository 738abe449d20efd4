/*
 * Holds a plan made of a list of items of type T, together with the source it came from, a
 * user-modified flag and a remark. The integer source is compared against the four constants by
 * the is...Plan predicates. The default source of 0 matches none of them, so all four predicates
 * return false until setDataSource is called.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class AbsPlan<T> {

    public static final int USR = 1;

    public static final int PDA = 2;

    public static final int SYC = 3;

    public static final int XDM = 4;

    private int dataSource;

    protected List<T> vccList;

    private boolean userMod;

    private String remark;

    /**
     * 是否是XDM来源的方案
     */
    public boolean isXdmPlan() {
        return dataSource == XDM;
    }

    /**
     * 是否是用户方案
     */
    public boolean isUserPlan() {
        return dataSource == USR;
    }

    /**
     * 是否是PDA预约方案
     */
    public boolean isPDAPlan() {
        return dataSource == PDA;
    }

    /**
     * 是否是扫码的时候同步过来的方案
     */
    public boolean isDockPlan() {
        return dataSource == SYC;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setUserMod(boolean userMod) {
        this.userMod = userMod;
    }

    public boolean isUserMod() {
        return userMod;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
