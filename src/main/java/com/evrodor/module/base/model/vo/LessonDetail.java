/*
 * Extends Lesson with purchase attributes and child lessons, and answers whether this course, or
 * one child lesson of a series, may be played. Access is granted when the course is free, bought
 * or an audition, or when isSupportSuccess is set. Release is checked separately, and for a series
 * both the series and the child must be released.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 课程详情
 */
public class LessonDetail extends Lesson implements Serializable {

    private static final long serialVersionUID = 2432208328387056305L;
    public Attribute attributes;
    public List<Lesson> subCourses;

    public boolean isPaid() {
        return attributes != null && attributes.isPurchased;
    }

    /**
     * For a single course the lesson argument is ignored; for a series a null lesson is never
     * available.
     */
    public boolean available(Lesson lesson) {

        if (isSerie) {
            return isRelease && lesson != null &&
                    lesson.isRelease && (lesson.isFree() || isFree()
                    || isPaid() || lesson.isAudition || isSupportSuccess);
        }
        return isRelease && (isFree() || isPaid() || isAudition || isSupportSuccess);
    }

    /**
     * Scans subCourses in order and returns the first available child, e.g. [unreleased A,
     * released free B] gives B. In every other case, including a series with none available, it
     * returns this course itself.
     */
    public Lesson getCanPlayLesson() {

        if (isSerie) {
            if (subCourses != null) {
                for (Lesson lesson : subCourses) {
                    if (available(lesson)) {
                        return lesson;
                    }
                }
            }
        } else {
            if (isFree() || isPaid() || isAudition || isSupportSuccess) {
                return this;
            }
        }
        return this;
    }

    public String getUnavailableMsg(Lesson lesson) {
        String msg = "购买后才能观看哦";
        if (lesson != null) {
            if (lesson.isAudition || isFree() || isPaid()) {
                msg = "课程暂未上线，请到时再来观看~";
            }
        } else {
            if (isFree() || isPaid() || isAudition) {
                msg = "课程暂未上线，请到时再来观看~";
            }
        }
        return msg;
    }

    /**
     * Only an unbought, non-free course can be a trial; then the child's audition flag decides, or
     * the course's own when lesson is null.
     */
    public boolean isTryPlayLesson(Lesson lesson) {
        if (isPaid()) {
            return false;
        }
        if (isFree()) {
            return false;
        }
        if (lesson != null) {
            return lesson.isAudition;
        }
        return isAudition;
    }

    public boolean isLessonRelease(Lesson lesson) {
        if (isSerie) {
            return isRelease && lesson != null && lesson.isRelease;
        }
        return isRelease;
    }

    public static class Attribute implements Serializable {
        private static final long serialVersionUID = 5995047187760936933L;
        public boolean isPurchased = false;
        public boolean isFavorites;
        public String shareUrl;
    }
}
