/*
 * Per-hospital vaccine service schedule nested three levels deep: each vaccine entry lists its
 * service days, and each day lists HH entries holding an int hh.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultHospitalSpecialVaccineServiceDay {

    /**
     * Boxed Long, so it stays null when no value is set.
     */
    public Long hospitalId;

    public List<VaccineServiceInfo> vaccDays;

    public static class VaccineServiceInfo {
        /**
         * 疫苗ID
         */
        public String vccId;

        /**
         * 服务天数
         */
        public List<ServiceDay> dayList;

        /**
         * 疫苗类型
         * {@link com.evrodor.module.base.model.vo.ClassVaccine} 中的Type字段
         */
        public int type;
    }

    /**
     * One service day as an int, with the hh entries listed for it.
     */
    public static class ServiceDay {
        public int day;
        public List<HH> hhList;
    }

    public static class HH {
        public int hh;
    }

}
