/*
 * Standalone event with a code and a long value. The codes jump from 3004 to 3009 after CODE_4.
 */
package com.evrodor.module.base.model.event;

public class ValueMessage {

    public static final int CODE_1 = 3001;

    public static final int CODE_2 = 3002;

    public static final int CODE_3 = 3003;

    public static final int CODE_4 = 3004;

    public static final int CODE_5 = 3009;

    public static final int CODE_6 = 3010;

    public static final int CODE_7 = 3011;

    public static final int CODE_8 = 3012;

    public static final int CODE_9 = 3013;

    public static final int CODE_10 = 3014;

    public static final int CODE_11 = 3015;

    public static final int CODE_12 = 3016;

    public int code;

    public long value;

    /**
     * This boxed overload checks for null and leaves value at 0 instead of throwing on unboxing.
     */
    public ValueMessage(int code,Long value){
        this.code=code;
        if (value!=null){
            this.value=value;
        }
    }
    /**
     * Java picks this primitive overload for long arguments, so no null check is needed.
     */
    public ValueMessage(int code,long value){
        this.code=code;
        this.value=value;
    }
}
