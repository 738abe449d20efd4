/*
 * Plain data holder with public mutable fields and no logic, so Gson can read and write it field
 * by field and any holder can change it in place; numeric fields start at 0 until set.
 */
package com.evrodor.module.player;

/**
 * One media item that the player plays, as a web page hands it over (PlayMediaHandler) and as
 * PlayerManager keeps it in preferences (saved as JSON with Gson).
 */
public class PlayInfo {
    /**
     * Gson names the JSON keys after these fields, so renaming a field loses its value in data
     * saved before the rename.
     */
    public int id;
    public String title;
    /**
     * Address of the media itself.
     */
    public String url;
    /**
     * Address of the cover image.
     */
    public String cover;
    /**
     * Page that the player's cover opens.
     */
    public String webUrl;
    public int platform;
    /**
     * The page's "mtype".
     */
    public int mediaType;
    /**
     * Opaque text that goes back to the server with the listened time.
     */
    public String extra;
    /**
     * Name of the page's progress callback.
     */
    public String progressFunc;
    /**
     * Length in ms, filled from the first progress tick that knows it.
     */
    public int duration;
    /**
     * PlayerManager.MODE_NORMAL or MODE_FULL_SCREEN.
     */
    public int screenMode;
}
