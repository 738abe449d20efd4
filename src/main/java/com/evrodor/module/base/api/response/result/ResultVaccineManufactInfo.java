package com.evrodor.module.base.api.response.result;

/**
 * Manufacturer options for one vaccine; the price is a string.
 */
public class ResultVaccineManufactInfo {
    /**
     * 生产厂家名称
     */
    public String manufactName;

    /**
     * 产品规格
     */
    public String specifications;

    /**
     * 生产厂家编码
     * 如果为空  则表示默认生产厂家 (省约苗疫苗此字段不会返回)
     */
    public String manufactCode;
    /**
     * 产品价格
     */
    public String vccPrice;
}
