/*
 * BaseMessage subclass with ten consecutive codes, from 4001 to 4010, and constructors with or
 * without a payload.
 */
package com.evrodor.module.base.model.event;

public class StatusMessage extends BaseMessage {

    public static final int CODE_1 = 4001;

    public static final int CODE_2 = 4002;

    public static final int CODE_3 = 4003;

    public static final int CODE_4 = 4004;

    public static final int CODE_5 = 4005;

    public static final int CODE_6 = 4006;

    public static final int CODE_7 = 4007;

    public static final int CODE_8 = 4008;

    public static final int CODE_9 = 4009;

    public static final int CODE_10 = 4010;

    public StatusMessage(int code) {
        super(code);
    }

    /**
     * The payload is stored untyped, so receivers must cast it to the type the sender put in.
     */
    public StatusMessage(int code, Object payload) {
        super(code, payload);
    }
}
