/*
 * Serializable payload for one hospital evaluation of a child's vaccination visit: the total
 * score, child and hospital identifiers, the inoculation time, the scored evaluation items and the
 * vaccines given.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Evaluation;
import com.evrodor.module.base.model.vo.SimplestVaccineInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 孩子接种的医院评价信息
 */
public class ResultHospitalEvaluate implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5346333540851911434L;

    /**
     * 本次评价的总分
     */
    public float totalScore;
    /**
     * 孩了姓名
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
     * 评分项
     */
    public List<Evaluation> evaluation;

    /**
     * 接种的疫苗
     */
    public List<SimplestVaccineInfo> inoculation;
}
