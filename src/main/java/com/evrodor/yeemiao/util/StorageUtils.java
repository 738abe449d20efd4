/*
 * Picks cache directories and measures free space. External storage is used when it is mounted and
 * writable, and the app's internal cache is used otherwise, with the application instance as the
 * context.
 */
package com.evrodor.yeemiao.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.evrodor.module.base.YeemiaoApp;

import java.io.File;

/**
 * <p>Title: StorageUtils
 */
@SuppressLint("SimpleDateFormat")
public class StorageUtils {

    /**
     * 15 × 1024 × 1024 = 15,728,640 bytes, which fits in an int before it is widened to long.
     */
    private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 15;


    /**
     * Returns a path named uniqueName inside the chosen cache directory. The directory for
     * uniqueName itself is not created here.
     */
    public static File getDiskCachePath(String uniqueName) {
        String cachePath;
        if (isExternalStorageMounted()) {
            cachePath = getExternalCacheDir().getPath();
        } else {
            cachePath = YeemiaoApp.getInstance().getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);

    }

    /**
     * The state must be MEDIA_MOUNTED and the storage root must also be writable. A read-only
     * mount falls back to internal cache.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                Environment.getExternalStorageDirectory().canWrite();
    }

    @SuppressLint("NewApi")
    public static File getExternalCacheDir() {
        Context context = YeemiaoApp.getInstance();
        File cachePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // When the platform gives no external cache directory, a path of the same form is
            // built by hand under the storage root and created if absent. The mkdirs result is not
            // checked.
            if ((context != null) && (context.getExternalCacheDir() != null)) {
                cachePath = context.getExternalCacheDir();
            } else {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
                cachePath = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
                if (!cachePath.exists()) {
                    cachePath.mkdirs();
                }
            }
        } else {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            cachePath = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }
        }

        return cachePath;
    }

    /**
     * Free bytes = available blocks × block size. For example, 1000 blocks of 4096 bytes give
     * 4,096,000. Both values are longs, so large volumes do not overflow as an int product would.
     */
    private static long getAvailableStore(String filePath) {
        StatFs statFs = new StatFs(filePath);
        // 获取block的SIZE
        long blocSize = statFs.getBlockSize();
        // 获取BLOCK数量
        long blockCount = statFs.getBlockCount();
        // 使用statFs对象的getAvailableBlocks()方法获取可使用的block数量
        long availaBlock = statFs.getAvailableBlocks();
        // 计算
        long availableSpare = availaBlock * blocSize;
        return availableSpare;
    }

}
