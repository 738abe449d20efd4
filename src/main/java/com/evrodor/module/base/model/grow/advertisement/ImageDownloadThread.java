package com.evrodor.module.base.model.grow.advertisement;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bumptech.glide.f_2;
import com.bumptech.glide.g.h;
import com.bumptech.glide.load.b.j;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.module.base.YeemiaoApp;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

class ImageDownloadThread extends Thread {
    private static final int MAX_WIDTH_PIXELS = 720;

    private static final int MAX_HEIGHT_PIXELS = 1280;

    private File target;

    private String url;

    ImageDownloadThread(String url, File target) {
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
            String thumbnailUrl = ImageUrlUtils.cropThumbnail(url, width, height);

            file = f_2.c(YeemiaoApp.getInstance())
                    .b(thumbnailUrl).a(new h()
                            .d(true)
                            .a(j.b))
                    .d(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        synchronized (AdvertisementManager.class) {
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

                    target.delete();
                }
                target = null;
                url = null;
            }
        }
    }
}
