/*
 * Holds the sign-in state and the week's day cards; isTodaySigned reads today's answer from the
 * cards, not from signinDate.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The user's daily sign-in: the run of days signed and the cards of the current week.
 */
public class SignInfo implements Serializable {

    /**
     * One day's card.
     */
    public static class Record implements Serializable {
        public String signinDate;
        public boolean isSignin;
        public boolean isToday;
        public int award;
        public String remark;
    }

    public String signinDate;
    /**
     * Days signed in a row; -1 when the server sends none.
     */
    public int signinDays = -1;
    public List<Record> signinRecord;

    /**
     * True when today's card is signed.
     */
    public boolean isTodaySigned() {
        // A null list, null cards or no card marked today all lead to false; the first card marked
        // today decides, so today unsigned gives false even when other days are signed.
        if (signinRecord != null) {
            for (Record record : signinRecord) {
                if (record != null && record.isToday) {
                    return record.isSignin;
                }
            }
        }
        return false;
    }
}
