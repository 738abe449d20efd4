/*
 * Bare mutable holder for a single int code, with no payload.
 */
package com.evrodor.module.base.model.event;

public class CodeHolder {
    public int code;

    public CodeHolder(int code) {
        this.code = code;
    }
}
