/*
 * Serializable holder of one child's id, gender, birthdate and name, a clinic id, and that child's
 * vaccine list.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

public class WaitSignData implements Serializable {
    /**
     * Fixed id keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = -708871419879194475L;
    public String id; // 儿童id
    public String gender; // 儿童性别
    public String birthdate;// 儿童出生日期
    public String childName; // 儿童姓名
    public long hospitalId; // 诊所id
    public List<SimplestVaccineInfo> vaccList; // 疫苗清单
}
