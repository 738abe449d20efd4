/*
 * Builds image URLs for Qiniu image processing by appending a query string to the image URL.
 */
package com.evrodor.yeemiao.util;

import java.util.Locale;

/**
 * <p>Title: QiNiuPhotoUtils
 * <p>Description: 七牛图片处理
 */

public class QiNiuPhotoUtils {

    private static final String CENTER_CROP_W_H = "%s?imageView2/1/w/%d/h/%d";
    private static final String THUMBNAIL_HEIGHT_CENTER_CROP = "%s?imageMogr2/thumbnail/x%d/gravity/Center/crop/%dx%d";
    private static final String FIX_HEIGHT = "%s?imageView2/2/h/%d";
    private static final String FIX_WIDTH = "%s?imageView2/2/w/%d";

    /**
     * Example: centerCrop("a.jpg", 200, 100) gives "a.jpg?imageView2/1/w/200/h/100". The URL must
     * not already carry a query, since "?" is always added.
     */
    public static String centerCrop(String imageUrl, int width, int height) {
        return String.format(Locale.CHINESE, CENTER_CROP_W_H, imageUrl, width, height);
    }

}
