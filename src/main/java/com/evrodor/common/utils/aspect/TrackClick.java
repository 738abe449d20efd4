/*
 * Method annotation with a required interval; CLASS retention keeps it in class files but out of
 * reach of reflection at run time.
 */
package com.evrodor.common.utils.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose calls are tracked, at most once per interval (milliseconds). The first
 * commit holds no aspect that reads it, so the mark alone changes nothing at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TrackClick {
    /**
     * No default value, so every use must give an interval.
     */
    long interval();
}
