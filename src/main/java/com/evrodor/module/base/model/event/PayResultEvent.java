package com.evrodor.module.base.model.event;

/**
 * A payment's outcome as PayManager reports it (2 bad parameters, 5 paid, 6 failed, 7 cancelled,
 * 8 awaiting confirmation). It is a CodeHolder, so the screens that follow CodeHolder pay codes get
 * it too.
 */
public class PayResultEvent extends CodeHolder {

    public PayResultEvent(int code) {
        super(code);
    }
}
