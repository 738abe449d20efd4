/*
 * Holds one ticket response, with value equality over all four fields: a system time string, a
 * ticket URL, and lists of vaccination and child-protection entries. String constants "1" to "10"
 * name the call states.
 */
package com.evrodor.module.base.model.vo;

import java.util.ArrayList;
import java.util.Objects;

public class TicketVo {

    public String systemTime;
    public String tackeTicketUrl;
    public ArrayList<TicketVaccination> vaccinationList;
    public ArrayList<TicketChildProtect> childProtectList;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TicketVo ticketVo = (TicketVo) o;
        // Null fields match only null, and the lists match element by element in order.
        return Objects.equals(systemTime, ticketVo.systemTime) &&
                Objects.equals(tackeTicketUrl, ticketVo.tackeTicketUrl) &&
                Objects.equals(vaccinationList, ticketVo.vaccinationList) &&
                Objects.equals(childProtectList, ticketVo.childProtectList);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so changing a public field alters the hash of an
        // object already stored as a key.
        return Objects.hash(systemTime, tackeTicketUrl, vaccinationList, childProtectList);
    }


    /**
     * 叫号状态
     */
    public static final String STATE_WAITING_CALL = "1";
    public static final String STATE_SOON_CALL = "2";
    public static final String STATE_CALLING = "3";
    public static final String STATE_NUMBER_PASSED = "4";
    public static final String STATE_REGISTERING = "5";
    public static final String STATE_OBSERVATION = "6";
    public static final String STATE_NO_VACCINATION = "7";
    public static final String STATE_CHILD_CARE_DONE = "8";
    public static final String STATE_SUSPENDED = "9";
    public static final String STATE_OBSERVATION_DONE = "10";

}
