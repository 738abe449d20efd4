/*
 * Payload-free BaseMessage subclass. Its codes skip 9003, so CODE_3 is 9004 and CODE_4 is 9005.
 */
package com.evrodor.module.base.model.event;

public class SystemMessage extends BaseMessage {

    public static final int CODE_1 = 9001;

    public static final int CODE_2 = 9002;

    public static final int CODE_3 = 9004;

    public static final int CODE_4 = 9005;

    public SystemMessage(int code) {
        super(code);
    }
}
