/*
 * Album entry that adds a display name and a photo count to the BaseMedia fields.
 */
package com.evrodor.module.base.photopicker;

public class PhotoDirectory extends BaseMedia {
    public String name;
    public int count;
}
