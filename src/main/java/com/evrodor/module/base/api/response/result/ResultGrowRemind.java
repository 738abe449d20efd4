/*
 * Serializable record of one growth reminder: an int reminder code plus date, content and age text
 * strings.
 */
package com.evrodor.module.base.api.response.result;

import java.io.Serializable;

public class ResultGrowRemind implements Serializable {
    private static final long serialVersionUID = 4810605068659718235L;

    public int growthReminderCode;
    public String reminderDate;
    public String content;
    public String ageContent;
}
