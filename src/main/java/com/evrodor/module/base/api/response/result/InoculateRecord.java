/*
 * Inoculation history for a child, plus whether new records may be added. Each entry turns its
 * numeric codes into yes/no checks for fee, source and completion.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class InoculateRecord {
    /**
     * 允许新增接种记录
     */
    public boolean allowAddInocHisotry;

    public List<VaccineInfo> inoculateLogList;

    /**
     * Inner, not static, class, so each instance is tied to an enclosing InoculateRecord.
     */
    public class VaccineInfo {
        public Long id;
        public String vccIcon;
        public String vccId;
        public String vccName;
        public Long childId;
        public String inoculateTime;
        public int isComplete;
        public String preventableDiseases;
        public int idx;
        public int sourceType;
        public String sourceTypeText;
        public int clsId;
        public String clsName;
        public int clsType;
        public String ageGroup;
        public int feeType;//1、免费；-1、不展示

        /**
         * 允许删除手动新增的疫苗
         */
        public boolean allowDelVcc;
        /**
         * 允许修改接种时间
         */
        public boolean allowModifyInocTime;

        /**
         * srcType is separate from sourceType; the source checks below read only sourceType.
         */
        public int srcType;

        /**
         * True only for 1. A value such as 0 is not free but still passes isShowFeeType.
         */
        public boolean isFree() {
            return feeType == 1;
        }

        /**
         * 是否要展示免费标签
         */
        public boolean isShowFeeType() {
            // Only -1 hides the label; 0, 1 and any other value show it.
            return feeType != -1;
        }


        /**
         * Source checks match exactly 10, 20 or 30; any other sourceType makes all three false.
         */
        public boolean fromUseCustom() {
            return sourceType == 10;
        }

        public boolean fromPDASource() {
            return sourceType == 20;
        }

        public boolean fromSyncAreaSource() {
            return sourceType == 30;
        }

        /**
         * 已经接种
         */
        public boolean hasInoculate() {
            // Done only when isComplete is exactly 1.
            return isComplete == 1;
        }
    }
}
