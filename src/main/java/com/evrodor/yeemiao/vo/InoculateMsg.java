/*
 * Message history entry carrying a child id, -1 until set, and a vaccination date string.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

public class InoculateMsg extends HistoryMsg<InoculateMsg.Extra> {

    public InoculateMsg() {
        super(InoculateMsg.Extra.class);
    }

    public static class Extra implements Serializable{
        public long childId = -1;
        public String inoculateDate;
    }

}
