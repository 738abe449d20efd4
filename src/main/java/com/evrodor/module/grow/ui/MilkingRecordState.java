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
    /** 1 running, -1 stopped. */
    public int status;
    public int state;
    /** Side or mode timed now: 1 left, 2 right, 3 both; -1 when stopped. */
    public int runningMode;
    public int startMode;
    public boolean autoSwitch;
    public int activeSide;
    public int beginSide;
    public int endSide;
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
