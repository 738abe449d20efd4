/*
 * Payload-free BaseMessage subclass. Its CODE_1 value equals the CODE_1 of PlainMessage and
 * ListMessage.
 */
package com.evrodor.module.base.model.event;

public class SimpleMessage extends BaseMessage {
    public static final int CODE_1 = 1;

    public SimpleMessage(int code) {
        super(code);
    }
}
