/*
 * Holds the points and balance text and two visibility flags for the summary row.
 */
package com.evrodor.module.more.entity;

public class SummaryItem {
    public String pointsText;
    public String balanceText;
    public boolean showGrowth = true;
    public boolean showReminder = true;
}
