/*
 * Query parameters pairing a vaccine id with a fee type.
 */
package com.evrodor.module.base.api.request;

/**
 * 疫苗查询参数
 */
public class RequestInventoryVaccine {

    //疫苗ID
    public String vccId;

    public int feeType;
}
