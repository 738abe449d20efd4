package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Evaluate;
import com.evrodor.module.base.model.vo.SimplestVaccineInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 孩子接种的医院是否已经评价
 */
public class ResultHospitalIsEvaluate implements Serializable {
    /**
     * 孩子姓名
     */
    public String childName;
    /**
     * 医院ID
     */
    public Long hospitalId;
    /**
     * 孩子ID
     */
    public Long childId;
    /**
     * 接种时间
     */
    public String inoculateTime;
    /**
     * 1: 已评分
     * 0：未评分
     */
    public int isEvaluated;

    /**
     * 1已过期 0 否
     */
    public int isExpired;

    /**
     * 评分项
     */
    public List<Evaluate> items;

    /**
     * 疫苗名称
     */
    public List<SimplestVaccineInfo> inoculation;
}
