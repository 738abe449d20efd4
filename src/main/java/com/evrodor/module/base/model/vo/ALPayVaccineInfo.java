package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * 阿里支付 疫苗支付信息
 */

public class ALPayVaccineInfo implements Serializable {

    /**
     * Prices and ids are kept as strings exactly as received.
     */
    public String hospitalId;
    public String goodsName;
    public String manufacturerName;
    public String unitPrice;
    public String goodsIcon;
    /**
     * "0" when the hospital has none in stock (the older vaccine picker greys such a vaccine out).
     */
    public String stockState;

}
