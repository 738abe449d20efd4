/*
 * Serializable value object for one goods line in a payment order. It holds the ids, name, unit
 * price, stock state, manufacturer, linked id and icon address as strings, plus an integer state.
 * It has no logic: each setter stores its argument and each getter returns the field unchanged.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

public class ALPayVaccineInfo implements Serializable {

    // 商品ID
    private String goodsId;
    // 医院ID
    private String hospitalId;
    // 商品名称
    private String goodsName;
    // 价格
    private String unitPrice;

    // 库存状态
    private String stockState;
    // 厂商
    private String manufacturerName;
    // 关联疫苗ID
    private String refId;
    // 疫苗图标url
    private String goodsIcon;

    /**
     * Explicitly 0, the same as the int default; nothing here reads a meaning into it, so callers
     * decide what each value signals.
     */
    private int state = 0;

    /**
     * The icon setter and getter only store and return the address; nothing here loads or checks
     * it.
     */
    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setStockState(String stockState) {
        this.stockState = stockState;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getStockState() {
        return stockState;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getRefId() {
        return refId;
    }

}
