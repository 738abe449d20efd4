/*
 * A child's vaccine list as DBVaccine rows, plus a region plan text.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.db.DBVaccine;

import java.util.List;

public class ResultChildVccHistory {
    //宝贝疫苗列表
    public List<DBVaccine> inoculateLogList;

    public String regionPlanDesc; //地区接种计划文案说明
}
