/*
 * BaseMessage subclass with no payload, built only from a code.
 */
package com.evrodor.module.base.model.event;

public class PlainMessage extends BaseMessage {
    public static final int CODE_1 = 1;

    public PlainMessage(int code) {
        super(code);
    }
}
