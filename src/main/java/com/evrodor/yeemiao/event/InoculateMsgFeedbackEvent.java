/*
 * Event subclass that carries only a type code, with no payload.
 */
package com.evrodor.yeemiao.event;

/**
 * 疫苗建议反馈事件
 */
public class InoculateMsgFeedbackEvent extends Event {
    public InoculateMsgFeedbackEvent(int type) {
        super(type);
    }
}
