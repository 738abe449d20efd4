package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.ClassVaccine;

import java.util.List;

/**
 * 医院疫苗库存信息
 */
public class ResultHospitalInventory {

    /**
     * 疫苗库存分类列表
     */
    public List<ClassVaccine> clsVccs;
    /**
     * 提示信息
     */
    public String tips;
    /**
     * 备注
     */
    public String remark;
    /**
     * 库存更新时间
     */
    public String updateTime;
    /**
     * Name of the hospital the inventory belongs to, sent alongside the lists above.
     */
    public String hospitalName;
    /**
     * The same vaccines in one list, each with its stock status (1 in stock).
     */
    public List<Vaccine> vccs;

    public static class Vaccine {
        public String vccId;
        public String vccName;
        public int status;
    }

}
