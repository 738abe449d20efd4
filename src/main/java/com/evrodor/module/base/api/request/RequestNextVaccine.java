/*
 * Parameters for asking the next dose of a vaccine, with class and fee type.
 */
package com.evrodor.module.base.api.request;

/**
 * 获取下针参数
 */
public class RequestNextVaccine {
    public String vccId;
    public String vccName;
    public int clsType;
    public int feeType;

}
