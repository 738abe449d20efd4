/*
 * Event carrier that pairs an int code with an optional untyped payload. The one-argument
 * constructor leaves the payload null, and subclasses add their own code constants.
 */
package com.evrodor.module.base.model.event;

public class BaseMessage {

    public int code;

    public Object payload;

    public BaseMessage(int code) {
        this.code = code;
    }

    public BaseMessage(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return this.payload;
    }

    public int getCode() {
        return this.code;
    }
}
