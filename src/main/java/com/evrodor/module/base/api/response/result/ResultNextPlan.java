/*
 * Next vaccination plan for one child: a skip flag, the recommended date, a remark and the planned
 * vaccines.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.db.DBNextVaccine;

import java.util.List;

public class ResultNextPlan {
    /**
     * 孩子Id
     */
    public long childId;
    /**
     * 是否跳过计划
     */
    public boolean skip;
    /**
     * 推荐计划接种时间   YYYY-MM-DD
     */
    public String inoculateTime;
    /**
     * 备注信息
     */
    public String remark;
    /**
     * 接种计划中的疫苗内容
     */
    public List<DBNextVaccine> vccList;
    //非数据模型字段
    /**
     * 数据来源类型 1 医院   2 系统
     */
    public int dataSource;
    /**
     * Boolean flag under the non-model-field marker above, like dataSource; false when never set.
     */
    public boolean userMod;
}
