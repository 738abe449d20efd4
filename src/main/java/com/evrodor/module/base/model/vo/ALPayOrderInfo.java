/*
 * Serializable order record holding the buyer, clinic, status, amount, times for each payment and
 * refund stage, and the vaccine line items; getNameAndGender builds a display label from the name
 * and gender.
 */
package com.evrodor.module.base.model.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ALPayOrderInfo implements Serializable {

    /**
     * //订单编号
     */
    public String orderNo;
    /**
     * //姓名
     */
    public String consumerName;
    /**
     * //性别
     */
    public int gender;
    /**
     * //订单状态
     */
    public int status;
    /**
     * 金额
     */
    public String amount;
    /**
     * //订单说明
     */
    public String orderDescr;
    /**
     * //下单时间
     */
    public String orderTime;
    /**
     * //门诊名称
     */
    public String hospitalName;
    /**
     * //付款完成时的时间
     */
    public String paymentFinishTime;
    /**
     * //付款时间
     */
    public String paymentTime;
    /**
     * //申请退款时间
     */
    public String applyRefundTime;
    /**
     * //审核退款时间
     */
    public String refundAuditTime;
    /**
     * //订单完成时间
     */
    public String orderFinishTime;
    /**
     * 退款时间
     */
    public String refundTime;
    /**
     * //取消时间
     */
    public String orderCancelTime;
    /**
     * //退款申请说明
     */
    public String refundApplyDesc;
    /**
     * //疫苗信息
     */
    public List<ALPayVaccineInfo> orderDetailList;
    public String code;
    /**
     * //验证码
     */
    public String verifiyCode;

    /**
     * Returns an empty string when the name is null or empty; otherwise it returns the name with
     * the gender in parentheses, where 0 gives 女 and any other value gives 男, so "Ann" with gender
     * 1 becomes "Ann(男)".
     */
    public String getNameAndGender() {
        return TextUtils.isEmpty(consumerName) ? "" : String.format("%s(%s)", consumerName, gender == 0 ? "女" : "男");
    }

}
