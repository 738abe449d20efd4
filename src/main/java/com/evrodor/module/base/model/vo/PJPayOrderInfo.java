/*
 * Serializable order record with ids, times, state, amount, channel, the child the order is for,
 * the hospital, and a list of vaccine names with prices; two nested serializable types hold the
 * child details and each price row.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

public class PJPayOrderInfo implements Serializable{

    public Long id;
    public String orderNo;
    public String orderTime;
    public String payTime;
    public Long userId;
    public int state;
    /**
     * The amount is kept as a string, in the form that getAmout returns it.
     */
    public String amout;
    public int channel;
    public Long childId;
    public ChildInfo childInfo;
    public Long hospitalId;
    public String hospitalName;
    public String cancelTime;
    public List<VccPriceList> vccPriceList;

    public Long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPayTime() {
        return payTime;
    }

    /**
     * All fields are public, but only payTime, state and cancelTime also have setters.
     */
    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAmout() {
        return amout;
    }

    public ChildInfo getChildInfo() {
        return childInfo;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public List<VccPriceList> getVccPriceList() {
        return vccPriceList;
    }

    /**
     * Child details for an order; they are Serializable like the outer class, so the whole order,
     * child included, can be serialized.
     */
    public static class ChildInfo implements Serializable{
        public int gender;
        public String birthday;
        public String fchildno;
        public String name;

        public int getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getFchildno() {
            return fchildno;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * One vaccine line, with its name and price both kept as strings.
     */
    public static class VccPriceList implements Serializable{
        public String vccName;
        public String price;

        public String getVccName() {
            return vccName;
        }

        public String getPrice() {
            return price;
        }

    }
}
