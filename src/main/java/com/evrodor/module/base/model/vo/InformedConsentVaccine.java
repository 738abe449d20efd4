/*
 * Vaccine option listed on an informed-consent form. Its selection flag is transient, so it stays
 * out of serialized data and lives only in memory.
 */
package com.evrodor.module.base.model.vo;

public class InformedConsentVaccine {

    /**
     * 疫苗编号
     */
    public String vaccCode;
    /**
     * 疫苗名称
     */
    public String name;
    /**
     * 团体名称
     */
    public String groupName;
    /**
     * 疫苗类别
     */
    public int clsType;
    /**
     * 是否选中
     */
    public transient boolean isSelected;
}
