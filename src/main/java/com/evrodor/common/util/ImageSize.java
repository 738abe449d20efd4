/*
 * An immutable width and height pair, built from parsed image paths.
 */
package com.evrodor.common.util;

public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
