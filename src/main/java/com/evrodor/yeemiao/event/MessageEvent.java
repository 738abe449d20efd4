/*
 * Event for private message and notice counts. Its codes 4 and 5 follow Event's codes 1 to 3, and
 * the two-argument constructor stores the given object as the inherited data.
 */
package com.evrodor.yeemiao.event;

/**
 * 私信或通知事件
 */
public class MessageEvent extends Event {

    /**
     * 未读私信数
     */
    public static final int EVENT_REPLY_UN_READ_MSG = 4;
    /**
     * 未读通知数
     */
    public static final int EVENT_NOTICE_UN_READ_MSG = 5;

    public MessageEvent(int eventType) {
        super(eventType);
    }

    public MessageEvent(int type, Object user) {
        super(type, user);
    }
}
