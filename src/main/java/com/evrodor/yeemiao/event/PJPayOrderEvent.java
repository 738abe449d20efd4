/*
 * Event that keeps a payment order object in its own field rather than in the inherited data,
 * which stays null; read the order with getPJPayOrderInfo.
 */
package com.evrodor.yeemiao.event;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

public class PJPayOrderEvent extends Event {

    private PJPayOrderInfo PJPayOrderInfo;

    public PJPayOrderEvent(int type, PJPayOrderInfo PJPayOrderInfo) {
        super(type);
        this.PJPayOrderInfo = PJPayOrderInfo;
    }

    public com.evrodor.module.base.model.vo.PJPayOrderInfo getPJPayOrderInfo() {
        return PJPayOrderInfo;
    }
}
