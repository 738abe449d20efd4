package com.evrodor.yeemiao;

/**
 * One audio track of a lesson as MusicService plays it.
 */
public class MediaInfo {
    /**
     * The lesson's code; MusicService's broadcasts carry it as the "code" extra.
     */
    public String code;
    /**
     * The code of the course the lesson belongs to.
     */
    public String albumCode;
    public String title;
    public String artist;
    public String album;
    public String url;
    /**
     * Length in ms, as the lesson gives it; used until the player knows the real one.
     */
    public long duration;
}
