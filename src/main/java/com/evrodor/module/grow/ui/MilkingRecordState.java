/*
 * Plain holder with public fields and no logic. The pages read and write the fields directly and
 * store the whole object, so each field means what the page using it makes of it.
 */
package com.evrodor.module.grow.ui;

import java.io.Serializable;

/**
 * State of a running or paused timing record, kept as JSON by GrowService.setTimeRecord while the
 * page is in the background and read back when it is shown again. The breast milk, milking and
 * sleep/play timing pages share it, each using its own fields.
 */
public class MilkingRecordState implements Serializable {
    public int typeCode;
    public int recordType;
    public String timerId;
    /** 1 running, -1 stopped (a fresh state is stopped: no draft, nothing timing). */
    public int status = -1;
    public int state;
    /** Side or mode timed now: 1 left, 2 right, 3 both; -1 when stopped. */
    public int runningMode = -1;
    /**
     * startMode, beginSide and endSide start at -1 like the other side fields, so an untouched
     * state has none of them set.
     */
    public int startMode = -1;
    public boolean autoSwitch;
    /** Sides: 1 left, 2 right; -1 while none has been timed (the pages test beginSide == -1 for a first start). */
    public int activeSide = -1;
    public int beginSide = -1;
    public int endSide = -1;
    public String beginTime;
    public String endTime;
    public long leftSeconds;
    public long rightSeconds;
    public long totalSeconds;
    public long total;
    /** Wall-clock millis when the current run began, to count the seconds spent in the background. */
    public long resumeTimeMillis;
    public long segmentStartTime;
    public long lastTimestamp;
}
