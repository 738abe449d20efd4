/*
 * Check-in result: appointment and ticket codes, ids, state, hh, hospital id and date.
 */
package com.evrodor.module.base.api.response.result;

public class ResultTicketCheckIn {
    public String appointmentCode;
    public long id;

    public String ticketCode;
    public int state;
    public int hh;
    public long hospitalId;
    public String date;
}
