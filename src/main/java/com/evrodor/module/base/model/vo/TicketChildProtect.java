/*
 * Same fields as TicketVaccination but its own type; every field stays a string as sent, including
 * remainObservationEndTime, which nothing here parses.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * The ticket of one step (ChildProtect) of the visit: number, state texts, the step's name and
 * when the observation ends.
 */
public class TicketChildProtect implements Serializable {
    private static final long serialVersionUID = 1L;
    public String numberStatus;
    public String ticketCode;
    public String ticketStateText;
    public String manyText;
    public String waitText;
    public String nodeName;
    public String remainObservationEndTime;
}
