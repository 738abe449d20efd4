/*
 * Two notice texts, for the hospital and for breaches.
 */
package com.evrodor.module.base.api.response.result;

public class ResultAppointmentDefaultNotice {
    public String hospitalNotice;
    public String breachNotice;
}
