/*
 * Carries only the id of the alarm clock that a push refers to.
 */
package com.evrodor.module.base.model.vo;

public class AlarmPush {
    public long alarmClockId;
}
