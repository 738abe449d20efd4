/*
 * Carries one child's height and weight entry as a serializable record. The ten-argument
 * constructor and the setters copy values in as given, with no range or unit checks, and the class
 * computes nothing from them.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * One height and weight record of a child (the older growth screens), kept in table GROWTH_DATA.
 */
public class DBGrowthData implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape; adding,
     * removing or retyping a field changes that id, and older serialized instances then no longer
     * read back.
     */
    private Long eventId;
    private Long childId;
    /**
     * A double, so fractional ages are kept; it is stored next to date rather than derived from
     * it, and nothing here keeps the two in agreement.
     */
    private double moonAge;
    private String date;
    private String comment;
    /**
     * Primitive doubles default to 0.0, so an entry from the no-argument constructor cannot tell
     * an unset measurement from a zero one.
     */
    private double heightCm;
    private double weightKg;
    /**
     * Ratings are stored as given alongside the measurements and are never recomputed here when
     * heightCm or weightKg changes through a setter.
     */
    private double heightRating;
    private double weightRating;
    private String createTime;

    public DBGrowthData() {
    }

    public DBGrowthData(Long eventId, Long childId, double moonAge, String date, String comment, double heightCm, double weightKg, double heightRating, double weightRating, String createTime) {
        this.eventId = eventId;
        this.childId = childId;
        this.moonAge = moonAge;
        this.date = date;
        this.comment = comment;
        this.heightCm = heightCm;
        this.weightKg = weightKg;
        this.heightRating = heightRating;
        this.weightRating = weightRating;
        this.createTime = createTime;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public double getMoonAge() {
        return moonAge;
    }

    public void setMoonAge(double moonAge) {
        this.moonAge = moonAge;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getHeightCm() {
        return heightCm;
    }

    public void setHeightCm(double heightCm) {
        this.heightCm = heightCm;
    }

    public double getWeightKg() {
        return weightKg;
    }

    public void setWeightKg(double weightKg) {
        this.weightKg = weightKg;
    }

    public double getHeightRating() {
        return heightRating;
    }

    public void setHeightRating(double heightRating) {
        this.heightRating = heightRating;
    }

    public double getWeightRating() {
        return weightRating;
    }

    public void setWeightRating(double weightRating) {
        this.weightRating = weightRating;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
