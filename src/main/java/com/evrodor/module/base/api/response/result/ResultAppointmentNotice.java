/*
 * Notice for a hospital code, with the texts for its agree and reject options.
 */
package com.evrodor.module.base.api.response.result;

public class ResultAppointmentNotice {
    public long hospitalCode;
    public String title;
    public String content;
    public String agreeOption;
    public String rejectOption;
}
