/*
 * Public-field holder for a playback resource URL and its duration.
 */
package com.evrodor.module.base.model.vo;

public class LessonPlayInfo {

    public String resUrl;
    public int duration;

}
