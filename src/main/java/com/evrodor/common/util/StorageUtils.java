/*
 * Returns a named directory from CacheDirUtils.getCacheFile, creating it and any missing parents
 * with mkdirs when it does not exist yet.
 */
package com.evrodor.common.util;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtils {

    /**
     * 缓存目录下的子目录, 不存在时创建
     *
     * @param name 目录名
     * @return 目录
     */
    public static File getDirectory(String name) {
        File directory = CacheDirUtils.getCacheFile(name);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
