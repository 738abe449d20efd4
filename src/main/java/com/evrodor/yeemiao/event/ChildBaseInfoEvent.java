/*
 * Child event whose switch code 4 comes after Event's shared add, update and delete codes 1 to 3.
 */
package com.evrodor.yeemiao.event;

/**
 * 宝宝的基本信息变动事件
 */
public class ChildBaseInfoEvent extends ChildEvent {
    /**
     * 切换宝宝
     */
    public static final int EVENT_SWITCH = 4;

    public ChildBaseInfoEvent(int eventType, long childId) {
        super(eventType, childId);
    }
}
