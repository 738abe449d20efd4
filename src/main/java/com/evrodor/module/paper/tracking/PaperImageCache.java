/*
 * Process-wide static store for the signature and photo bitmaps under the keys "sign" and "photo".
 * Getters return null when nothing is stored, a put replaces the bitmap for its key, and clearAll
 * empties both. Only these two keys are used and the capacity is 5 entries, so LRU eviction does
 * not occur.
 */
package com.evrodor.module.paper.tracking;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class PaperImageCache {

    private static LruCache<String, Bitmap> cache = new LruCache<>(5);


    /**
     * 设置签名
     */
    public static void setSignature(Bitmap bitmap) {
        cache.put("sign", bitmap);
    }

    /**
     * 设置照片
     */
    public static void setPhoto(Bitmap bitmap) {
        cache.put("photo", bitmap);
    }

    public static Bitmap getSignature() {
        return cache.get("sign");
    }

    public static Bitmap getPhoto() {
        return cache.get("photo");
    }

    /**
     * 清除签名
     */
    public static void clearSignature() {
        cache.remove("sign");
    }

    /**
     * 清除照片
     */
    public static void clearPhoto() {
        cache.remove("photo");
    }

    /**
     * 清除所有
     */
    public static void clearAll() {
        cache.evictAll();
    }

}
