/*
 * Message history entry whose extra payload links it to a child and a hospital, each -1 until set.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

public class HospitalMsg extends HistoryMsg<HospitalMsg.Extra> implements Serializable {

    public HospitalMsg() {
        super(Extra.class);
    }

    public static class Extra implements Serializable {
        public long childId = -1;// 当前关联的孩子id
        public long hospitalId = -1;// 当前关联的医院id
    }
}
