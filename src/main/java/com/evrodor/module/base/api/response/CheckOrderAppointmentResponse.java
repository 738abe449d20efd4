/*
 * Response for an order payment check. It counts three payment states as successful outcomes, and
 * the three predicates tell them apart by code.
 */
package com.evrodor.module.base.api.response;

/**
 * 预约订单支付状态检测
 */
public class CheckOrderAppointmentResponse extends ApiResponse<Void> {
    public String detail;//结果描述

    @Override
    public boolean isSuccessful() {
        // Paid, paid by another user and unpaid are all valid answers, not errors. Any other code
        // falls back to the base success rule.
        if (isPaid() || isAnotherUserPaid() || isUnpaid()) {
            return true;
        }
        return super.isSuccessful();
    }

    /**
     * 订单已支付
     *
     * @return Yes / No
     */
    public boolean isPaid() {
        return "70000".equals(code);
    }

    /**
     * 订单为其他用户支付
     *
     * @return Yes / No
     */
    public boolean isAnotherUserPaid() {
        return "70001".equals(code);
    }

    /**
     * 订单未支付
     *
     * @return Yes / No
     */
    public boolean isUnpaid() {
        return "70002".equals(code);
    }
}
