/*
 * Base message whose code constants sit in the 11001 to 11003 range. Its constructors simply
 * forward the code and optional payload to BaseMessage.
 */
package com.evrodor.module.base.model.event;

public class BusinessMessage extends BaseMessage {

    public static final int CODE_FIRST = 11001;

    public static final int CODE_SECOND = 11002;

    public static final int CODE_THIRD = 11003;

    public BusinessMessage(int code) {
        super(code);
    }

    public BusinessMessage(int code, Object payload) {
        super(code, payload);
    }

}
