/*
 * Ad entry with id, title and link.
 */
package com.evrodor.module.base.api.response.result;

public class ResultAppointmentAd {
    public long id;
    public String adTitle;
    public String adLink;
}
