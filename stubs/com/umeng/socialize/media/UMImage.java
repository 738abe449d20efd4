// Stand-in for Umeng Share's com.umeng.socialize.media.UMImage (not served by any registry): an
// image to share, given by URL or bitmap, with its title.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String imageUrl;
    private final Bitmap bitmap;
    private String title;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.imageUrl = null;
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String toUrl() {
        return imageUrl;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }
}
