/*
 * Event that pairs a code with a long time. A null time leaves the field at 0 instead of throwing
 * on unboxing.
 */
package com.evrodor.module.base.model.event;

public class TimeValue {

    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public int code;

    public long time;

    public TimeValue(int code, Long time) {
        this.code = code;
        if (time != null) {
            this.time = time;
        }
    }
}
