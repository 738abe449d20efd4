package com.evrodor.yeemiao.db.greendao;

/**
 * A hospital's service time as the older version stores it: the day (a weekday or a day of the
 * month, by dateType) and the morning and afternoon opening hours.
 */
public class DBServiceTime {

    protected Long id;
    protected Long hospitalId;
    protected String startAM;
    protected String endAM;
    protected String startPM;
    protected String endPM;
    protected Integer dateType;
    protected Integer week;

    public Long getId() {
        return id;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public String getStartAM() {
        return startAM;
    }

    public String getEndAM() {
        return endAM;
    }

    public String getStartPM() {
        return startPM;
    }

    public String getEndPM() {
        return endPM;
    }

    public Integer getDateType() {
        return dateType;
    }

    public Integer getWeek() {
        return week;
    }
}
