/*
 * Vaccination summary for one child: child and examination details, texts, show flags for optional
 * sections, and two vaccine lists. There are no methods; every field is filled as received.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultCYZ {

    public String title;
    public String monthAndAge;
    public String imuno;
    public String descr;
    public int planType;
    public String allFinishDesc;
    public String leakDesc;
    public String remarks;
    /**
     * Both lists use the same nested Vaccine type; afterMarchVaccs is kept apart from vaccs.
     */
    public List<Vaccine> vaccs;
    public List<Vaccine> afterMarchVaccs;
    public long childId;
    public short gender;
    public String birthday;
    public String childName;
    public String fchildNo;
    public String examineDate;
    public String regionName;
    public String hospitalName;
    public String redirectUrl;
    public short examineResult;
    public String shortCode; //短码
    public boolean isLeakShow; //是否展示漏种疫苗
    public boolean isTelphoneShow;
    public boolean isSchoolShow;
    public boolean isAddrShow; //是否展示地址
    public boolean isAllFinishShow; //是否展示全部完成
    public boolean isRecentShow;

    /**
     * Static nested type. It holds realIdx and realIdxNum beside idx and idxNum, so the dose
     * numbers can differ from the listed position.
     */
    public static class Vaccine {
        public String vccId;
        public int idx;
        public int idxNum;
        public int realIdx; //真正的针次（接种剂次）
        public int realIdxNum;
        public int isComplete;
        public String vccName;
    }
}
