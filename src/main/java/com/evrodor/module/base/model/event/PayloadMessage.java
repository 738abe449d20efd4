/*
 * Standalone code-plus-payload event that does not extend BaseMessage, so it cannot be treated as
 * one.
 */
package com.evrodor.module.base.model.event;

public class PayloadMessage {

    public static final int CODE_1 = 5001;

    public static final int CODE_2 = 5002;

    public int code;

    public Object payload;

    public PayloadMessage(int code,Object payload){
        this.code=code;
        this.payload=payload;
    }
}
