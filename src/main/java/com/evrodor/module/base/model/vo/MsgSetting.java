/*
 * One reminder setting with its id, type, name, remark and an on/off status compared against OPEN
 * and CLOSE.
 */
package com.evrodor.module.base.model.vo;

public class MsgSetting {

    public static final int OPEN = 1;
    public static final int CLOSE = 0;

    public long id;
    /**
     * 提醒类型
     */
    public int type;
    /**
     * 标题
     */
    public String name;
    /**
     * 备注
     */
    public String remark;
    /**
     * 1: 开启
     * 0: 关闭
     */
    public int switchStatus;
}
