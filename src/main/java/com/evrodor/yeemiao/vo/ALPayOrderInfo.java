/*
 * Serializable value object for one payment order: order number, consumer name, code and gender,
 * amount, an integer status, hospital name, a list of ALPayVaccineInfo detail items, several
 * timestamps kept as plain strings, and a verification code. It holds no logic. Every accessor
 * reads or writes its field directly, so a caller that fills it field by field and another that
 * reads it later share the same list and string references.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;
import java.util.List;

public class ALPayOrderInfo implements Serializable {

    private String orderNo;

    private String consumerName;

    private String code;

    private String gender;

    /**
     * The amount is kept as text, so any arithmetic on it needs parsing by the caller.
     */
    private String amount;

    /**
     * Defaults to 0 until setStatus is called; the code here attaches no meaning to any value.
     */
    private int status;
    
    /**
     * getOrderDetailList returns this exact list, so a change one caller makes to it is seen by
     * every other holder of this order; it stays null unless set.
     */
    private List<ALPayVaccineInfo> orderDetailList;//商品列表
    
    /**
     * All the time fields are strings with no format enforced here, so ordering or comparing them
     * depends on the format each setter was given.
     */
    private String orderTime;
    
    private String hospitalName;
    
    private String orderfinishTime;
    
    private String orderDescr;//订单的描述
    
    private String ordercancelTime;//订单的取消时间
    
    private String paymentTime;//订单的支付时间
    
    private String paymentFinishTime;//支付的完成时间
    
    private String refundTime;//支付的退款时间
    
    private String applyRefundTime;//申请退款时间
    
    private String verifiyCode;//验证码

	public String getVerifiyCode() {
		return verifiyCode;
	}

	public void setVerifiyCode(String verifiyCode) {
		this.verifiyCode = verifiyCode;
	}

	public String getApplyRefundTime() {
		return applyRefundTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getOrderfinishTime() {
		return orderfinishTime;
	}

	public String getOrderDescr() {
		return orderDescr;
	}

	public String getOrdercancelTime() {
		return ordercancelTime;
	}

	public String getPaymentTime() {
		return paymentTime;
	}

	public String getPaymentFinishTime() {
		return paymentFinishTime;
	}

	public String getRefundTime() {
		return refundTime;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public String getCode() {
		return code;
	}

	public String getGender() {
		return gender;
	}

	public String getAmount() {
		return amount;
	}

	public int getStatus() {
		return status;
	}

	public List<ALPayVaccineInfo> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setOrderDetailList(List<ALPayVaccineInfo> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setOrderfinishTime(String orderfinishTime) {
		this.orderfinishTime = orderfinishTime;
	}

	public void setOrderDescr(String orderDescr) {
		this.orderDescr = orderDescr;
	}

	public void setOrdercancelTime(String ordercancelTime) {
		this.ordercancelTime = ordercancelTime;
	}

	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}

	public void setPaymentFinishTime(String paymentFinishTime) {
		this.paymentFinishTime = paymentFinishTime;
	}

	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}

	public void setApplyRefundTime(String applyRefundTime) {
		this.applyRefundTime = applyRefundTime;
	}

}
