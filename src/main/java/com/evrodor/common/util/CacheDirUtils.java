/*
 * Builds a File for a named cache entry, placing it in the external cache directory when external
 * storage is mounted and writable, and in the internal cache otherwise. getCacheFile only composes
 * the path and never creates or checks the file.
 */
package com.evrodor.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.evrodor.common.CommonApp;

import java.io.File;

public class CacheDirUtils {
    /**
     * @param name 文件名
     * @return
     */
    public static File getCacheFile(String name) {
        String cachedir = null;
        if (isExternalStorageWritable()) {
            // getExternalCacheDir may fall back to a hand-built path under the storage root and
            // create those directories.
            cachedir = getExternalCacheDir().getPath();
        } else {
            cachedir = CommonApp.getContext().getCacheDir().getPath();
        }
        // The name follows a separator, so "a.tmp" yields <cachedir>/a.tmp.
        File cache=new File(cachedir+File.separator+name);
        return cache;
    }


    /**
     * 判断sd卡是否准备好
     *
     * @return
     */
    public static boolean isExternalStorageWritable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().canWrite()) {
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static File getExternalCacheDir() {
        Context context = CommonApp.getContext();
        if (context != null && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir();
        }
        // e.g.
        // "/Android/data/<package_name>/cache/"
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        File cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        return cacheFile;
    }


}
