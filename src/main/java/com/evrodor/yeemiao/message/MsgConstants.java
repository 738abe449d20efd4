/*
 * Holds two fixed type-code arrays that are passed whole to the message calls.
 */
package com.evrodor.yeemiao.message;

/**
 * Message type codes that the older message lists send to the message API (unread count, mark
 * read): the inoculation notices and the hospital notices.
 */
public class MsgConstants {

    /**
     * Contains 2 twice, and is sent as it stands.
     */
    public static final int[] MSG_INOCULATE_TYPE = new int[]{2, 4, 2, 3};

    public static final int[] MSG_HOSPITAL_TYPE = new int[]{0x1002, 0x1000, 0x1001};
}
