package com.evrodor.yeemiao.event;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

/**
 * Posted when a payment order changes (paid, cancelled) so the order list updates that row; the
 * type is the order's new state.
 */
public class PayOrderEvent extends Event {

    private PJPayOrderInfo payOrderInfo;

    public PayOrderEvent(int type, PJPayOrderInfo payOrderInfo) {
        super(type);
        this.payOrderInfo = payOrderInfo;
    }

    public PJPayOrderInfo getPayOrderInfo() {
        return payOrderInfo;
    }
}
