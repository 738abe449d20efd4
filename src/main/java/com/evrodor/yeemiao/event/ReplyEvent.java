/*
 * Event for reply and comment actions, always built with a type and a payload; its codes 1 to 6
 * reuse numbers that Event also uses for its action codes.
 */
package com.evrodor.yeemiao.event;

/**
 * 回复事件
 */
public class ReplyEvent extends Event {

    /**
     * 接种回复事件
     */
    public static final int JLQ_REPLY_CARE = 1;
    /**
     * 接种评论事件
     */
    public static final int JLQ_COMMENT_CARE = 2;
    /**
     * 问医生回复事件
     */
    public static final int ASK_REPLY_CARE = 3;
    /**
     * 问医生评论事件
     */
    public static final int ASK_COMMENT_CARE = 4;
    /**
     * 接种日历评论事件
     */
    public static final int JLQ_DETAILED_COMMENT_CARE = 5;

    /**
     * 接种日历回复事件
     */
    public static final int JLQ_DETAILED_REPLY_CARE = 6;


    /**
     * Lets the payload be replaced after construction, so one instance can carry new data before
     * it is posted again.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public ReplyEvent(int type, Object data) {
        super(type, data);
    }
}
