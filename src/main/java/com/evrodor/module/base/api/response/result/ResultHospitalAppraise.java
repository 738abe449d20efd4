/*
 * Serializable wrapper holding a single float score for one hospital appraisal item.
 */
package com.evrodor.module.base.api.response.result;

import java.io.Serializable;

/**
 * 医院评价项评分
 */
public class ResultHospitalAppraise implements Serializable {

    private static final long serialVersionUID = -8783036470902353059L;

    /**
     * 预防接种门诊评分
     */
    public float score;
}
