/*
 * Downloads an advertisement image on a worker thread and saves it to a given file. run() sizes
 * the request to the screen, capped at 720x1280, and fetches the image file through Glide with a
 * blocking get. Then, while holding the lock on the AdvertisementManager class, it copies the file
 * to the target only when no regular file is there yet.
 */
package com.evrodor.module.base.model.grow.advertisement;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ImageDownloadThread extends Thread {
    private static final int MAX_WIDTH_PIXELS = 720;

    private static final int MAX_HEIGHT_PIXELS = 1280;

    private File target;

    private String url;

    public ImageDownloadThread(String url, File target) {
        this.url = url;
        this.target = target;

    }

    @Override
    public void run() {
        File file = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) YeemiaoApp
                    .getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // 按屏幕尺寸请求图片，最大不超过 720x1280
            int width = Math.min(MAX_WIDTH_PIXELS, displayMetrics.widthPixels);
            int height = Math.min(MAX_HEIGHT_PIXELS, displayMetrics.heightPixels);
            // Each side is capped on its own, e.g. a 1080x2340 screen asks for 720x1280, while a
            // 480x800 screen keeps 480x800; the capped pair is built into the thumbnail URL.
            String thumbnailUrl = ImageUrlUtils.cropThumbnail(url, width, height);

            // Integer.MIN_VALUE is Glide's original-size value, so the fetched file is not resized
            // again; get() blocks until the download ends, which is why this work runs on its own
            // thread.
            file = Glide.with(YeemiaoApp.getInstance())
                    .download(thumbnailUrl).apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        synchronized (AdvertisementManager.class) {
            // An interrupted or failed download leaves file null, so nothing is written.
            if (file == null || !file.exists()) {
                return;
            }
            if (target == null) {
                return;
            }
            if (!target.exists() || !target.isFile()) {
                try {
                    if (!target.getParentFile().exists()) {
                        target.getParentFile().mkdirs();
                    }
                    target.createNewFile();
                    FileUtils.copyFile(file, target);
                } catch (IOException e) {
                    e.printStackTrace();

                    // Deleting the target after a failed create or copy keeps a partial file from
                    // passing the exists check on a later run.
                    target.delete();
                }
                target = null;
                url = null;
            }
        }
    }
}
