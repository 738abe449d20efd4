/*
 * Extends the stored vaccine record with stock and display fields, most of them plain
 * getter/setter pairs. The status code is read through have(), lack() and no(). Equality and
 * hashing go by getVccId() from the base record whenever it is set.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBNextVaccine;

public class VaccineInventory extends DBNextVaccine {
    //1- 有 2-紧缺 3-无
    private int status;
    private String manufacturerName;
    private String specification;
    private Integer stock;
    private String manufacturerNumber;
    private String preventableDiseases;
    /**
     * 在线库存记录ID
     */
    private Long onlineStockId;
    private String descr;
    private String explantion;

    public boolean have(){
        return status == 1;
    }

    public boolean lack() {
        return status == 2;
    }

    public boolean no() {
        return status == 3;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public String getManufacturerNumber() {
        return manufacturerNumber;
    }

    public void setManufacturerNumber(String manufacturerNumber) {
        this.manufacturerNumber = manufacturerNumber;
    }

    public String getPreventableDiseases() {
        return preventableDiseases;
    }

    public void setPreventableDiseases(String preventableDiseases) {
        this.preventableDiseases = preventableDiseases;
    }

    public Long getOnlineStockId() {
        return onlineStockId;
    }

    public void setOnlineStockId(Long onlineStockId) {
        this.onlineStockId = onlineStockId;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getExplantion() {
        return explantion;
    }

    public void setExplantion(String explantion) {
        this.explantion = explantion;
    }

    @Override
    public boolean equals(Object obj) {
        // Against another VaccineInventory, only getVccId() is compared; a null id on this side
        // gives false, and other object types fall back to the base class equals.
        if (obj instanceof VaccineInventory) {
            return getVccId() != null && getVccId().equals(((VaccineInventory) obj).getVccId());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so two inventories with an equal non-null
        // getVccId() land in the same hash bucket.
        return getVccId() != null ? getVccId().hashCode() : super.hashCode();
    }
}
