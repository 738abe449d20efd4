/*
 * Next-dose vaccination plan whose vaccine list, typed as VaccineInfo, is held by the AbsPlan
 * base. It adds a reminder label and decides whether an inoculation time is shown.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class InoculatePlan extends AbsPlan<InoculatePlan.VaccineInfo> {

    public String  remindText="添加下一针提醒";

    /**
     * 是否显示接种时间
     */
    public boolean showInoculateTime() {
        // The time is shown when any one of the three inherited plan checks holds.
        return isUserPlan()||isPDAPlan()||isXdmPlan();
    }

    public List<VaccineInfo> getVccList() {
        return vccList;
    }


    /**
     * Defaults describe a first dose of three (idx 1, idxNum 3), class type 1, and overdue until
     * data says otherwise.
     */
    public static class VaccineInfo {


        /**
         * 疫苗id
         */
        public String vccId;
        /**
         * 疫苗名称
         */
        public String vccName;
        public String preventableDiseases;//可预防疾病

        public String vccIcon;
        /**
         * 疫苗类别
         */
        public int clsType = 1;
        /**
         * 年龄组编码
         */
        public String ageGroup;

        /**
         * 当前疫苗接种的针次
         */
        public int idx = 1;
        /**
         * 剂次
         */
        public int idxNum = 3;
        // 疫苗费用类型:-1 不显示 1 免费
        public int feeType;
        /**
         * 是否逾期
         */
        public boolean overdueStatus = true;
        /**
         * 接种时间
         */
        public String inoculateTime;
		/**
		 * 来源类型
		 */
		private int srcType;

        /**
         * feeType 1 means free and -1 hides the fee label, so the default 0 shows a label without
         * marking the vaccine free.
         */
        public boolean isFree() {
            return feeType == 1;
        }

        public boolean isShowFeeType() {
            return feeType != -1;
        }
    }
}
