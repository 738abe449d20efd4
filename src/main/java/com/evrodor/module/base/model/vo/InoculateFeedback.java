/*
 * Public-field holder for feedback: result, reason, id and window content.
 */
package com.evrodor.module.base.model.vo;

public class InoculateFeedback {

    public String result;
    public String reason;
    public long id;
    public String windowContent;
}
