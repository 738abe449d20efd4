/*
 * Standalone event with a code, a text and an int extra. The two-argument constructor leaves extra
 * at its default of 0.
 */
package com.evrodor.module.base.model.event;

public class TextMessage {

    public static final int CODE_1 = 7008;

    public static final int CODE_2 = 7009;

    public int code;

    public String text;

    public int extra;

    public TextMessage(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public TextMessage(int code, String text, int extra) {
        this.code = code;
        this.text = text;
        this.extra = extra;
    }
}
