/*
 * Event that carries an order action code. Its codes 1 to 4 share values with Event's add, update
 * and delete codes, so a receiver must check the class before reading the type.
 */
package com.evrodor.yeemiao.event;

public class ALPayOrderEvent extends Event {

    /**
     * 取消订单操作
     */
    public static final int EVENT_ORDER_CANCEL = 1;

    /**
     * 已支付订单操作
     */
    public static final int EVENT_ORDER_ALREADY_PAY = 2;

    /**
     * 退款订单操作
     */
    public static final int EVENT_ORDER_REFUND = 3;

    /**
     * 订单完成操作
     */
    public static final int EVENT_ORDER_COMPLETE = 4;

    public ALPayOrderEvent(int type) {
        super(type);
    }
}
